/*
 * Converts SettingsSection to and from a buffer as its id and title strings followed by its list
 * of fields, read and written in that fixed order.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSection: FfiConverterRustBuffer<SettingsSection> {
    override fun read(buf: ByteBuffer): SettingsSection {
        return SettingsSection(
            id = FfiConverterString.read(buf),
            title = FfiConverterString.read(buf),
            fields = FfiConverterSequenceTypeSettingField.read(buf),
        )
    }

    /**
     * The section's size grows with every field it holds, since the fields sequence contributes
     * each field's full encoded size.
     */
    override fun allocationSize(value: SettingsSection) = (
        FfiConverterString.allocationSize(value.id) +
        FfiConverterString.allocationSize(value.title) +
        FfiConverterSequenceTypeSettingField.allocationSize(value.fields)
    )

    override fun write(value: SettingsSection, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.title, buf)
        // Fields go last, after both strings, matching the order read consumes them.
        FfiConverterSequenceTypeSettingField.write(value.fields, buf)
    }
}
