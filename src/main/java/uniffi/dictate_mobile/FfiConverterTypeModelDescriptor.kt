/*
 * Converts a ModelDescriptor to and from a ByteBuffer as an id string followed by etaMs. etaMs may
 * be absent, so it passes through the optional ULong converter.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeModelDescriptor: FfiConverterRustBuffer<ModelDescriptor> {
    override fun read(buf: ByteBuffer): ModelDescriptor {
        // The read order must mirror write: id first, then the optional etaMs.
        return ModelDescriptor(
            FfiConverterString.read(buf),
            FfiConverterOptionalULong.read(buf),
        )
    }

    override fun allocationSize(value: ModelDescriptor) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterOptionalULong.allocationSize(value.etaMs)
    )

    override fun write(value: ModelDescriptor, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        // etaMs is written last with the optional converter, and read must use the same converter
        // at this same position.
        FfiConverterOptionalULong.write(value.etaMs, buf)
    }
}
