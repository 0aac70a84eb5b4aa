/*
 * Converts a BatchResult to and from a ByteBuffer as three fields in a fixed order: text, then an
 * optional language, then rawJson.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeBatchResult: FfiConverterRustBuffer<BatchResult> {
    override fun read(buf: ByteBuffer): BatchResult {
        // Constructor arguments are positional and the buffer carries no field names, so these
        // reads must stay in the same order as write, or values land in the wrong fields.
        return BatchResult(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: BatchResult) = (
            FfiConverterString.allocationSize(value.text) +
            FfiConverterOptionalString.allocationSize(value.language) +
            FfiConverterString.allocationSize(value.rawJson)
    )

    override fun write(value: BatchResult, buf: ByteBuffer) {
        FfiConverterString.write(value.text, buf)
        FfiConverterOptionalString.write(value.language, buf)
        FfiConverterString.write(value.rawJson, buf)
    }
}
