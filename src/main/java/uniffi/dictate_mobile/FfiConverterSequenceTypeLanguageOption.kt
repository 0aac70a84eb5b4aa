/*
 * Serializes a List<LanguageOption> inside a RustBuffer as an Int32 element count followed by each
 * option in list order, each option encoded by FfiConverterTypeLanguageOption.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeLanguageOption: FfiConverterRustBuffer<List<LanguageOption>> {
    override fun read(buf: ByteBuffer): List<LanguageOption> {
        val len = buf.getInt()
        // Options carry no offsets, so they are read strictly in order, and each one consumes its
        // own bytes before the next.
        return List<LanguageOption>(len) {
            FfiConverterTypeLanguageOption.read(buf)
        }
    }

    override fun allocationSize(value: List<LanguageOption>): ULong {
        val sizeForLength = 4UL
        // An empty list costs only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeLanguageOption.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LanguageOption>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLanguageOption.write(it, buf)
        }
    }
}
