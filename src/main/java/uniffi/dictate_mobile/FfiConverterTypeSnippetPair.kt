/*
 * Writes a SnippetPair into a byte buffer as its trigger string followed by its expansion string,
 * and reads them back in that order; allocationSize sums both encoded string sizes.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

public object FfiConverterTypeSnippetPair: FfiConverterRustBuffer<SnippetPair> {
    override fun read(buf: ByteBuffer): SnippetPair {
        return SnippetPair(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SnippetPair) = (
            FfiConverterString.allocationSize(value.`trigger`) +
            FfiConverterString.allocationSize(value.`expansion`)
    )

    override fun write(value: SnippetPair, buf: ByteBuffer) {
        FfiConverterString.write(value.`trigger`, buf)
        FfiConverterString.write(value.`expansion`, buf)
    }
}
