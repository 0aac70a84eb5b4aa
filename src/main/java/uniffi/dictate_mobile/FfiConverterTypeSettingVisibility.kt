/*
 * Converts SettingVisibility to and from a buffer as one 4-byte integer holding the entry's
 * ordinal plus one, so the first entry is written as 1.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeSettingVisibility : FfiConverterRustBuffer<SettingVisibility> {
    override fun read(buf: ByteBuffer): SettingVisibility = try {
        // Subtracting 1 undoes write's shift; any out-of-range number is rethrown as
        // RuntimeException.
        SettingVisibility.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: SettingVisibility) = 4UL

    override fun write(value: SettingVisibility, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
