/*
 * Which platforms show a setting: both, Android only, or desktop only.
 */
package uniffi.dictate_mobile

enum class SettingVisibility {
    
    BOTH,
    ANDROID_ONLY,
    DESKTOP_ONLY;
    companion object
}
