/*
 * Moves lists of SnippetPair across a byte buffer: write puts the count and then each pair, and
 * read takes the count and rebuilds that many pairs.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeSnippetPair: FfiConverterRustBuffer<List<SnippetPair>> {
    override fun read(buf: ByteBuffer): List<SnippetPair> {
        val len = buf.getInt()
        // Each pair is read from where the previous one ended in the buffer, so the order matches
        // write.
        return List<SnippetPair>(len) {
            FfiConverterTypeSnippetPair.read(buf)
        }
    }

    override fun allocationSize(value: List<SnippetPair>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSnippetPair.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SnippetPair>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSnippetPair.write(it, buf)
        }
    }
}
