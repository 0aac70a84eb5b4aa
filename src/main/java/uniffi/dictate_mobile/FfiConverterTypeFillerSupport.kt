/*
 * Converts a FillerSupport enum to and from a single four-byte Int equal to its ordinal plus one.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeFillerSupport: FfiConverterRustBuffer<FillerSupport> {
    override fun read(buf: ByteBuffer) = try {
        // Subtracting 1 undoes the 1-based encoding. A tag of 0, or one past the last variant,
        // indexes outside values() and is rethrown as RuntimeException.
        FillerSupport.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FillerSupport) = 4UL

    override fun write(value: FillerSupport, buf: ByteBuffer) {
        // Variants are encoded 1-based
        buf.putInt(value.ordinal + 1)
    }
}
