/*
 * Describes one setting by key, typed through SettingKind and SettingVisibility. Data-class
 * equality compares every field, including the nullable help and default.
 */
package uniffi.dictate_mobile

data class SettingField (
    var `key`: kotlin.String, 
    var `kind`: SettingKind, 
    var `label`: kotlin.String, 
    var `help`: kotlin.String?, 
    /**
     * Default value; null when none is given.
     */
    var `default`: kotlin.String?, 
    var `visibility`: SettingVisibility, 
    var `onboarding`: kotlin.Boolean
) {
    companion object
}
