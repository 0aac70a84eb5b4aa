/*
 * Closed set of kinds a setting field can take, so a `when` over them can be exhaustive.
 */
package uniffi.dictate_mobile

sealed class SettingKind {
    object Toggle : SettingKind()
    
    
    object Text : SettingKind()
    
    
    /**
     * The only kind carrying data: the options a user can choose from.
     */
    data class Select(
        val `options`: List<SettingSelectOption>) : SettingKind() {
        companion object
    }
    
    object Nav : SettingKind()
    
    
    object Action : SettingKind()
    
    
    object LanguageList : SettingKind()
    
    
    object ModelSelect : SettingKind()
    
    
    companion object
}
