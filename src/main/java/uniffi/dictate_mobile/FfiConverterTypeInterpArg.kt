/*
 * Converts an InterpArg to and from a ByteBuffer as two strings, name then value, using the same
 * order in every method.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeInterpArg: FfiConverterRustBuffer<InterpArg> {
    override fun read(buf: ByteBuffer): InterpArg {
        // Both fields are strings, so swapping these two reads would still parse, but name and
        // value would quietly trade places.
        return InterpArg(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: InterpArg) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.value)
    )

    override fun write(value: InterpArg, buf: ByteBuffer) {
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.value, buf)
    }
}
