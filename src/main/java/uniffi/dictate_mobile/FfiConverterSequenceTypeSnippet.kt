/*
 * Lays out a list of Snippet as an Int count followed by every snippet's bytes, so write and read
 * must keep that order.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeSnippet: FfiConverterRustBuffer<List<Snippet>> {
    override fun read(buf: ByteBuffer): List<Snippet> {
        val len = buf.getInt()
        return List<Snippet>(len) {
            FfiConverterTypeSnippet.read(buf)
        }
    }

    override fun allocationSize(value: List<Snippet>): ULong {
        // Four bytes cover the count whatever the list holds, and the snippets' own sizes are
        // added on top.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSnippet.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Snippet>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSnippet.write(it, buf)
        }
    }
}
