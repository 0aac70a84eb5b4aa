package net.evviren.dictate

/**
 * Uživatelem zvolený způsob spouštění nahrávání.
 *
 * - `TOGGLE` (výchozí): klepni pro start nahrávání a znovu pro stop.
 * - `SINGLE_TAP`: spuštění jedním klepnutím.
 */
enum class TriggerMode {
    TOGGLE,
    SINGLE_TAP;

    /** Stabilní textový klíč; `fromKey` ho převádí zpět. */
    val key: String
        get() = when (this) {
            TOGGLE -> "toggle"
            SINGLE_TAP -> "single_tap"
        }

    companion object {
        /**
         * Null or unrecognised keys give TOGGLE. Keys are separate from constant names, so
         * renaming a constant keeps stored values.
         */
        fun fromKey(k: String?): TriggerMode = entries.firstOrNull { it.key == k } ?: TOGGLE
    }
}
