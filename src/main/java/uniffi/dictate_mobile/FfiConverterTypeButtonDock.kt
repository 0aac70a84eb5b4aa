/*
 * Converts a ButtonDock enum to and from a single four-byte Int that holds its ordinal plus one.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeButtonDock: FfiConverterRustBuffer<ButtonDock> {
    override fun read(buf: ByteBuffer) = try {
        // Subtracting 1 undoes the 1-based encoding, so a tag of 2 selects the second variant. A
        // tag of 0 or one above the last variant falls outside values() and is rethrown as
        // RuntimeException.
        ButtonDock.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ButtonDock) = 4UL

    override fun write(value: ButtonDock, buf: ByteBuffer) {
        // Variants are encoded 1-based
        buf.putInt(value.ordinal + 1)
    }
}
