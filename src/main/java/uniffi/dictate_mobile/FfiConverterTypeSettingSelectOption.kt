/*
 * Converts SettingSelectOption to and from a buffer as two strings in a row, value then label,
 * each through the shared string converter.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeSettingSelectOption: FfiConverterRustBuffer<SettingSelectOption> {
    override fun read(buf: ByteBuffer): SettingSelectOption {
        return SettingSelectOption(
            value = FfiConverterString.read(buf),
            label = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SettingSelectOption) = (
        FfiConverterString.allocationSize(value.value) +
        FfiConverterString.allocationSize(value.label)
    )

    /**
     * value must be written before label, since read assigns the first string it finds to value.
     */
    override fun write(value: SettingSelectOption, buf: ByteBuffer) {
        FfiConverterString.write(value.value, buf)
        FfiConverterString.write(value.label, buf)
    }
}
