/*
 * Converts OverlayDone to and from a buffer as one 4-byte integer holding the entry's ordinal plus
 * one, so the first entry is written as 1.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeOverlayDone : FfiConverterRustBuffer<OverlayDone> {
    override fun read(buf: ByteBuffer): OverlayDone = try {
        // Subtracting 1 undoes write's shift, so 1 reads as entry 0; a 0, negative or too large
        // number falls outside entries and is rethrown as RuntimeException.
        OverlayDone.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: OverlayDone) = 4UL

    override fun write(value: OverlayDone, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
