/*
 * One titled group of setting fields with an id, held in SettingsSchema's sections.
 */
package uniffi.dictate_mobile

data class SettingsSection (
    var `id`: String, 
    var `title`: String, 
    var `fields`: List<SettingField>
) {
    companion object
}
