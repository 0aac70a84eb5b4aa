/*
 * Encodes a list of SettingField as a 4-byte element count followed by each element's own
 * encoding, and decodes it back in the same order.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeSettingField: FfiConverterRustBuffer<List<SettingField>> {
    override fun read(buf: ByteBuffer): List<SettingField> {
        // The count comes first, so read consumes exactly that many elements from the buffer.
        val len = buf.getInt()
        return List<SettingField>(len) {
            FfiConverterTypeSettingField.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingField>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingField.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingField>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingField.write(it, buf)
        }
    }
}
