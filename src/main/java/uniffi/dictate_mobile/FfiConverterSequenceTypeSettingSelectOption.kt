/*
 * Writes and reads lists of SettingSelectOption as an Int count followed by each option in list
 * order.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeSettingSelectOption: FfiConverterRustBuffer<List<SettingSelectOption>> {
    override fun read(buf: ByteBuffer): List<SettingSelectOption> {
        val len = buf.getInt()
        return List<SettingSelectOption>(len) {
            FfiConverterTypeSettingSelectOption.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingSelectOption>): ULong {
        val sizeForLength = 4UL
        // For example, two options sized 10 and 6 bytes give 4 + 10 + 6 = 20, and an empty list
        // needs just the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeSettingSelectOption.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingSelectOption>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingSelectOption.write(it, buf)
        }
    }
}
