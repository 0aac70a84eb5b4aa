/*
 * Converts SettingField to and from a buffer by chaining seven converters in a fixed order: key,
 * kind, label, help, default, visibility, onboarding. Kind and visibility go through their own
 * type converters, so a field's encoded size depends on which SettingKind variant it holds.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeSettingField: FfiConverterRustBuffer<SettingField> {
    override fun read(buf: ByteBuffer): SettingField {
        return SettingField(
            key = FfiConverterString.read(buf),
            kind = FfiConverterTypeSettingKind.read(buf),
            label = FfiConverterString.read(buf),
            help = FfiConverterOptionalString.read(buf),
            default = FfiConverterOptionalString.read(buf),
            visibility = FfiConverterTypeSettingVisibility.read(buf),
            onboarding = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Summing each part means a Select kind adds its whole option list to the total; this sum must
     * match the bytes write produces.
     */
    override fun allocationSize(value: SettingField) = (
        FfiConverterString.allocationSize(value.key) +
        FfiConverterTypeSettingKind.allocationSize(value.kind) +
        FfiConverterString.allocationSize(value.label) +
        FfiConverterOptionalString.allocationSize(value.help) +
        FfiConverterOptionalString.allocationSize(value.default) +
        FfiConverterTypeSettingVisibility.allocationSize(value.visibility) +
        FfiConverterBoolean.allocationSize(value.onboarding)
    )

    /**
     * Each write mirrors the matching read line for line; the buffer carries no field names, so
     * any reordering desynchronizes the reader.
     */
    override fun write(value: SettingField, buf: ByteBuffer) {
        FfiConverterString.write(value.key, buf)
        FfiConverterTypeSettingKind.write(value.kind, buf)
        FfiConverterString.write(value.label, buf)
        FfiConverterOptionalString.write(value.help, buf)
        FfiConverterOptionalString.write(value.default, buf)
        FfiConverterTypeSettingVisibility.write(value.visibility, buf)
        FfiConverterBoolean.write(value.onboarding, buf)
    }
}
