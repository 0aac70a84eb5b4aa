package net.evviren.dictate.ui.settings

import net.evviren.dictate.Prefs
import net.evviren.dictate.TriggerMode
import net.evviren.dictate.VisibilityMode

/**
 * Keyed accessor onto the existing [Prefs] store so the Compose settings tree reads
 * and writes the real values. Unknown keys read as defaults and are ignored on write.
 */
class SettingsBinder(private val prefs: Prefs) {

    /**
     * Keys not listed here read as false, so a mistyped key shows an unchecked switch instead of
     * failing.
     */
    fun bool(key: String): Boolean = when (key) {
        "press_enter" -> prefs.pressEnter
        "sound_enabled" -> prefs.soundEnabled
        "cleanup_enabled" -> prefs.cleanupEnabled
        "screen_context_enabled" -> prefs.screenContextEnabled
        "format_markdown" -> prefs.formatMarkdown
        else -> false
    }

    fun setBool(key: String, value: Boolean) {
        when (key) {
            "press_enter" -> prefs.pressEnter = value
            "sound_enabled" -> prefs.soundEnabled = value
            "cleanup_enabled" -> prefs.cleanupEnabled = value
            "screen_context_enabled" -> prefs.screenContextEnabled = value
            "format_markdown" -> prefs.formatMarkdown = value
        }
    }

    /** Reads the current selection for a choice key. */
    fun string(key: String): String = when (key) {
        "visibility_mode" -> prefs.visibilityMode.key
        "trigger_mode" -> prefs.triggerMode.key
        "delivery" -> prefs.delivery
        "model_preference" -> prefs.preference
        else -> ""
    }

    /**
     * The two enum-backed keys are converted with fromKey before storing. Delivery and model
     * preference are stored exactly as given, with no check here.
     */
    fun setString(key: String, value: String) {
        when (key) {
            "visibility_mode" -> prefs.visibilityMode = VisibilityMode.fromKey(value)
            "trigger_mode" -> prefs.triggerMode = TriggerMode.fromKey(value)
            "delivery" -> prefs.delivery = value
            "model_preference" -> prefs.preference = value
        }
    }
}
