package net.evviren.dictate

/**
 * Uživatelem zvolený režim viditelnosti; neznámý klíč znamená `CONTEXTUAL`.
 */
enum class VisibilityMode {
    CONTEXTUAL,
    ALWAYS;

    /**
     * This is the stored form; changing a string makes saved values read back as CONTEXTUAL.
     */
    val key: String
        get() = when (this) {
            CONTEXTUAL -> "contextual"
            ALWAYS -> "always"
        }

    companion object {
        fun fromKey(k: String?): VisibilityMode = entries.firstOrNull { it.key == k } ?: CONTEXTUAL
    }
}
