/*
 * Converts a Snippet to and from a byte buffer as two strings, trigger then expansion; read, write
 * and allocationSize must keep this same field order and sum.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

public object FfiConverterTypeSnippet: FfiConverterRustBuffer<Snippet> {
    override fun read(buf: ByteBuffer): Snippet {
        return Snippet(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: Snippet) = (
            FfiConverterString.allocationSize(value.`trigger`) +
            FfiConverterString.allocationSize(value.`expansion`)
    )

    override fun write(value: Snippet, buf: ByteBuffer) {
        FfiConverterString.write(value.`trigger`, buf)
        FfiConverterString.write(value.`expansion`, buf)
    }
}
