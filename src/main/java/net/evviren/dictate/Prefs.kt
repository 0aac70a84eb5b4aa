package net.evviren.dictate

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import uniffi.dictate_mobile.defaultCleanupModel
import uniffi.dictate_mobile.fallbackPrompt

/**
 * User-tunable prefs backed by EncryptedSharedPreferences (Android Keystore
 * MasterKey, AES-256-GCM). Holds:
 *   - AssemblyAI, Anthropic and OpenRouter API keys
 *   - model preference
 *   - cleanup enabled toggle, cleanup model and custom system prompt
 *   - the active trigger mode and visibility mode
 *
 * Sensitive values are encrypted at rest with a key stored in the Keystore.
 * Non-sensitive toggles also go in here — single prefs file.
 */
class Prefs(context: Context) {
    /**
     * Keys are encrypted with AES256_SIV, which is deterministic, so the same pref name always
     * maps to the same stored entry and lookups by name still work. Values use GCM.
     */
    private val sp: SharedPreferences = run {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Renaming this file or changing either scheme leaves existing entries unreadable, so
        // saved keys, vocabulary and settings would look unset.
        EncryptedSharedPreferences.create(
            context,
            "dictation_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * The AssemblyAI key actually used for dictation: the user's own key if
     * set, else the built-in one (empty).
     */
    var assemblyAiKey: String
        get() = sp.getString(K_AAI_KEY, null)?.takeIf { it.isNotBlank() }
            ?: BuildConfig.ASSEMBLYAI_API_KEY
        set(v) { sp.edit().putString(K_AAI_KEY, v.trim()).apply() }

    /** The raw user-pasted override (may be empty). */
    val assemblyAiKeyOverride: String
        get() = sp.getString(K_AAI_KEY, "") ?: ""

    /** True when a built-in key is present (there is none: always false). */
    val hasBuiltInAssemblyKey: Boolean
        get() = BuildConfig.ASSEMBLYAI_API_KEY.isNotBlank()

    /**
     * Anthropic key. A blank stored value reads as the built-in key, "". The setter trims, so whitespace pasted with
     * the key is never stored.
     */
    var anthropicKey: String
        get() = sp.getString(K_ANTHROPIC_KEY, null)?.takeIf { it.isNotBlank() }
            ?: BuildConfig.ANTHROPIC_API_KEY
        set(v) { sp.edit().putString(K_ANTHROPIC_KEY, v.trim()).apply() }

    /** OpenRouter key: the user's own key if set, else the built-in one (empty). */
    var openrouterKey: String
        get() = sp.getString(K_OPENROUTER_KEY, null)?.takeIf { it.isNotBlank() }
            ?: BuildConfig.OPENROUTER_API_KEY
        set(v) { sp.edit().putString(K_OPENROUTER_KEY, v.trim()).apply() }

    /** The raw user-pasted OpenRouter override (may be empty). */
    val openrouterKeyOverride: String
        get() = sp.getString(K_OPENROUTER_KEY, "") ?: ""

    /** True when a built-in OpenRouter key is present (there is none: always false). */
    val hasBuiltInOpenrouterKey: Boolean
        get() = BuildConfig.OPENROUTER_API_KEY.isNotBlank()

    // Deepgram and Groq keys are not stored; always the built-in ones, which are empty.
    val deepgramKey: String get() = BuildConfig.DEEPGRAM_API_KEY
    /**
     * Neither of these is backed by a pref, so nothing the user enters can change them.
     */
    val groqKey: String get() = BuildConfig.GROQ_API_KEY

    /** The model preference, default "balanced". */
    var preference: String
        get() = sp.getString(K_PREFERENCE, "balanced") ?: "balanced"
        set(v) { sp.edit().putString(K_PREFERENCE, v).apply() }

    /**
     * The backend to dictate with. Blank falls back to the built-in `"server"`; trimmed
     * on write.
     */
    var backend: String
        get() = sp.getString(K_BACKEND, null)?.takeIf { it.isNotBlank() } ?: BuildConfig.DEFAULT_BACKEND
        set(v) { sp.edit().putString(K_BACKEND, v.trim()).apply() }

    /**
     * Base URL of the Dictate server backend. Blank falls back to the
     * built-in default; normalized to no trailing slash on write.
     */
    var serverUrl: String
        get() = sp.getString(K_SERVER_URL, null)?.takeIf { it.isNotBlank() }
            ?: "https://api.speech-server.example"
        set(v) { sp.edit().putString(K_SERVER_URL, v.trim().trimEnd('/')).apply() }

    /**
     * Google ID token captured from sign-in. Writing it also records the
     * time it was stored. Encrypted at rest. Empty = not signed in.
     */
    var googleIdToken: String
        get() = sp.getString(K_GOOGLE_TOKEN, "") ?: ""
        set(v) { sp.edit().putString(K_GOOGLE_TOKEN, v).putLong(K_GOOGLE_TOKEN_AT, System.currentTimeMillis()).apply() }

    /** ms since the cached ID token was written. */
    val googleTokenAgeMs: Long get() = System.currentTimeMillis() - sp.getLong(K_GOOGLE_TOKEN_AT, 0L)

    /**
     * Cleanup is on until the user turns it off.
     */
    var cleanupEnabled: Boolean
        get() = sp.getBoolean(K_CLEANUP_ENABLED, true)
        set(v) { sp.edit().putBoolean(K_CLEANUP_ENABLED, v).apply() }

    /**
     * Whether the cleanup pass emits a markdown-formatted result instead of
     * plain prose. Default off.
     */
    var formatMarkdown: Boolean
        get() = sp.getBoolean(K_FORMAT_MARKDOWN, false)
        set(v) { sp.edit().putBoolean(K_FORMAT_MARKDOWN, v).apply() }

    /**
     * The cleanup model id. Blank falls back to the shipped
     * [defaultCleanupModel].
     */
    var cleanupModel: String
        get() = sp.getString(K_CLEANUP_MODEL, null)?.takeIf { it.isNotBlank() }
            ?: defaultCleanupModel()
        set(v) { sp.edit().putString(K_CLEANUP_MODEL, v.trim()).apply() }

    /**
     * Custom cleanup system prompt. Blank falls back to the backend default
     * (`fallbackPrompt()`).
     */
    var cleanupPrompt: String
        get() = sp.getString(K_CLEANUP_PROMPT, null)?.takeIf { it.isNotBlank() }
            ?: fallbackPrompt()
        set(v) { sp.edit().putString(K_CLEANUP_PROMPT, v).apply() }

    /** How recording is started and stopped; resolved via [TriggerMode.fromKey]. */
    var triggerMode: TriggerMode
        get() = TriggerMode.fromKey(sp.getString(K_TRIGGER_MODE, null))
        set(v) { sp.edit().putString(K_TRIGGER_MODE, v.key).apply() }

    /** What the IME does while you dictate — see [VisibilityMode]. */
    var visibilityMode: VisibilityMode
        get() = VisibilityMode.fromKey(sp.getString(K_VISIBILITY_MODE, null))
        set(v) { sp.edit().putString(K_VISIBILITY_MODE, v.key).apply() }

    /**
     * Language codes the user might dictate in, stored comma-separated.
     * Defaults to an empty list when unset.
     */
    var candidateLanguages: List<String>
        get() {
            // Only a missing key falls back to the defaults. A stored "" is a deliberate empty
            // list, because it parses to nothing.
            val raw = sp.getString(K_LANGS, null)
                ?: return defaultLanguages
            // " en, de ,," reads as ["en", "de"]. Entries are trimmed and empty ones dropped, so
            // stray commas are harmless.
            return raw.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }
        set(v) { sp.edit().putString(K_LANGS, v.joinToString(",")).apply() }

    /**
     * The built-in list is "", and "".split(",") gives [""], which the filter removes, so this is
     * an empty list.
     */
    private val defaultLanguages: List<String>
        get() = BuildConfig.DEFAULT_LANGUAGES
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * The user-authored vocabulary hint terms, stored as newline-separated
     * lines so multi-word phrases survive.
     */
    var vocabularyManual: List<String>
        get() = (sp.getString(K_VOCAB, "") ?: "")
            .split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        set(v) { sp.edit().putString(K_VOCAB, v.joinToString("\n")).apply() }

    /**
     * Auto-imported vocabulary, kept apart from [vocabularyManual] so
     * replacing it never touches the user's own terms.
     */
    var vocabularyAuto: List<String>
        get() = (sp.getString(K_VOCAB_AUTO, "") ?: "")
            .split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        set(v) { sp.edit().putString(K_VOCAB_AUTO, v.joinToString("\n")).apply() }

    /** Effective vocabulary = manual ∪ auto, manual first, case-insensitive dedupe. */
    val vocabulary: List<String>
        get() {
            // Manual terms are returned as stored, including any duplicates among themselves.
            val manual = vocabularyManual
            // This set holds lowercase forms, so dedupe ignores case. Only the auto list is
            // filtered against it.
            val seen = manual.map { it.lowercase() }.toHashSet()
            // seen.add returns false for a term already present, which also dedupes within auto.
            // Manual ["Kotlin"] plus auto ["kotlin", "Rust", "rust"] gives ["Kotlin", "Rust"].
            return manual + vocabularyAuto.filter { seen.add(it.lowercase()) }
        }

    /**
     * Snippets — spoken trigger → expansion. Stored as newline-separated
     * `trigger<TAB>expansion` rows; a line break in an expansion is stored as a
     * newline and a tab, which continues the row. Rows without a non-empty
     * trigger are skipped.
     */
    var snippets: List<Pair<String, String>>
        get() = (sp.getString(K_SNIPPETS, "") ?: "")
            .split(Regex("\n(?!\t)"))
            .mapNotNull { line ->
                val tab = line.indexOf('\t')
                // tab < 0 means the row has no tab, and tab == 0 means an empty trigger; both rows
                // are skipped. Only the trigger is trimmed. The expansion keeps its spacing and
                // any later tabs, so "brb\tbe right back" gives ("brb", "be right back").
                if (tab <= 0) null else line.substring(0, tab).trim() to line.substring(tab + 1).replace("\n\t", "\n")
            }
            .filter { it.first.isNotEmpty() }
        set(v) {
            // This writes the same trigger<TAB>expansion rows the getter parses.
            sp.edit().putString(K_SNIPPETS, v.joinToString("\n") { "${it.first}\t${it.second.replace("\n", "\n\t")}" }).apply()
        }

    /** Has the user supplied an AssemblyAI key? */
    fun hasAssemblyKey(): Boolean = assemblyAiKey.isNotBlank()

    /** Has the user supplied an Anthropic key? */
    fun hasAnthropicKey(): Boolean = anthropicKey.isNotBlank()

    /** Has the user supplied an OpenRouter key? */
    fun hasOpenrouterKey(): Boolean = openrouterKey.isNotBlank()

    /** How a finished dictation is delivered. Default is "insert". */
    var delivery: String
        get() = sp.getString(K_DELIVERY, "insert") ?: "insert"
        set(v) { sp.edit().putString(K_DELIVERY, v).apply() }

    /** After inserting, send a Return keypress. Default off. */
    var pressEnter: Boolean
        get() = sp.getBoolean(K_PRESS_ENTER, false)
        set(v) { sp.edit().putBoolean(K_PRESS_ENTER, v).apply() }

    /** Feed the focused field's on-screen text to cleanup. Default on. */
    var screenContextEnabled: Boolean
        get() = sp.getBoolean(K_SCREEN_CONTEXT, true)
        set(v) { sp.edit().putBoolean(K_SCREEN_CONTEXT, v).apply() }

    /** Play sounds during dictation. Default on. */
    var soundEnabled: Boolean
        get() = sp.getBoolean(K_SOUND_ENABLED, true)
        set(v) { sp.edit().putBoolean(K_SOUND_ENABLED, v).apply() }

    companion object {
        /**
         * These strings are the stored pref names. Changing one orphans the value already saved
         * under the old name.
         */
        private const val K_AAI_KEY = "assemblyai_key"
        private const val K_ANTHROPIC_KEY = "anthropic_key"
        private const val K_OPENROUTER_KEY = "openrouter_key"
        private const val K_PREFERENCE = "model_preference"
        private const val K_SERVER_URL = "server_url"
        private const val K_GOOGLE_TOKEN = "google_id_token"
        private const val K_GOOGLE_TOKEN_AT = "google_id_token_at"
        private const val K_BACKEND = "backend"
        private const val K_CLEANUP_ENABLED = "cleanup_enabled"
        private const val K_FORMAT_MARKDOWN = "format_markdown"
        private const val K_CLEANUP_MODEL = "cleanup_model"
        private const val K_CLEANUP_PROMPT = "cleanup_prompt"
        private const val K_TRIGGER_MODE = "trigger_mode"
        private const val K_VISIBILITY_MODE = "visibility_mode"
        private const val K_LANGS = "candidate_languages"
        private const val K_VOCAB = "vocabulary"
        private const val K_VOCAB_AUTO = "vocabulary_auto"
        private const val K_SNIPPETS = "snippets"
        private const val K_DELIVERY = "delivery"
        private const val K_PRESS_ENTER = "press_enter"
        private const val K_SCREEN_CONTEXT = "screen_context_enabled"
        private const val K_SOUND_ENABLED = "sound_enabled"

        // — Endpoint detection —
        /** Silence threshold level. */
        const val VAD_SILENCE_THRESHOLD = 0.06f
        /** How long silence must last before the utterance is done. */
        const val VAD_SILENCE_HANG_MS = 1300L
        /** Hard cap on a single segment. */
        const val VAD_MAX_MS = 30_000L
        /** Minimum segment length. */
        const val VAD_MIN_MS = 500L
    }
}
