/*
 * Converts SettingsSchema by handing all reading, sizing and writing to the sections sequence
 * converter. That converter nests sections, fields, kinds and select options in turn, so the
 * schema's encoding is just its list of sections.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeSettingsSchema: FfiConverterRustBuffer<SettingsSchema> {
    override fun read(buf: ByteBuffer): SettingsSchema {
        return SettingsSchema(
            sections = FfiConverterSequenceTypeSettingsSection.read(buf),
        )
    }

    override fun allocationSize(value: SettingsSchema) = (
        FfiConverterSequenceTypeSettingsSection.allocationSize(value.sections)
    )

    override fun write(value: SettingsSchema, buf: ByteBuffer) {
        FfiConverterSequenceTypeSettingsSection.write(value.sections, buf)
    }
}
