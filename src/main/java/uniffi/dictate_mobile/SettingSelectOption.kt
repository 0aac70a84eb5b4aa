/*
 * One choice in a Select setting, pairing a stored value with its label.
 */
package uniffi.dictate_mobile

data class SettingSelectOption (
    var `value`: String, 
    var `label`: String
) {
    companion object
}
