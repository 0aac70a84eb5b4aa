/*
 * Converts a LanguageOption to and from a ByteBuffer as its code string followed by its name
 * string.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeLanguageOption: FfiConverterRustBuffer<LanguageOption> {
    override fun read(buf: ByteBuffer): LanguageOption {
        // Both fields are strings, so an order mismatch between read and write goes undetected and
        // swaps code with name.
        return LanguageOption(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: LanguageOption) = (
            FfiConverterString.allocationSize(value.code) +
            FfiConverterString.allocationSize(value.name)
    )

    override fun write(value: LanguageOption, buf: ByteBuffer) {
        FfiConverterString.write(value.code, buf)
        FfiConverterString.write(value.name, buf)
    }
}
