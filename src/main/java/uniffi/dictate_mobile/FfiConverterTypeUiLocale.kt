/*
 * Encodes a UiLocale as a 4-byte int equal to its ordinal plus one, so the first constant is
 * written as 1; read subtracts one, and 0 or out-of-range values raise a RuntimeException.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

public object FfiConverterTypeUiLocale: FfiConverterRustBuffer<UiLocale> {
    override fun read(buf: ByteBuffer) = try {
        UiLocale.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: UiLocale) = 4UL

    override fun write(value: UiLocale, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
