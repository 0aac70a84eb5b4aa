package net.evviren.dictate

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import uniffi.dictate_mobile.SyncedSettings
import uniffi.dictate_mobile.settingsPull
import uniffi.dictate_mobile.settingsPush

/**
 * The settings document the dictation server keeps per account (server backend only). Every
 * push starts from a pulled [SyncedSettings] and changes only its own field; the core merges
 * the typed fields back into the document, so unknown keys survive.
 */
object SettingsSync {
    private const val TAG = "SettingsSync"

    /**
     * Application context from the last [pull]. Pushes always start from a pulled base, so
     * it is set by then; it is only used to refresh the ID token.
     */
    @Volatile private var appContext: Context? = null

    fun isServer(prefs: Prefs): Boolean = prefs.backend == "server"

    /**
     * The account's settings, or null when signed out or the server can't be reached. The
     * server's auto-learned terms (minus blocked ones) replace [Prefs.vocabularyAuto], and its
     * vocabulary joins [Prefs.vocabularyManual] after the local terms.
     */
    suspend fun pull(context: Context, prefs: Prefs): SyncedSettings? {
        appContext = context.applicationContext
        val token = GoogleAuth.validToken(context, prefs) ?: return null
        val settings = call("pull") { settingsPull(prefs.serverUrl, token) } ?: return null
        val blocked = settings.vocabularyBlocked.map { it.lowercase() }.toSet()
        prefs.vocabularyAuto = settings.vocabularyAuto.filterNot { it.lowercase() in blocked }
        prefs.vocabularyManual = (prefs.vocabularyManual + settings.vocabulary).distinctBy { it.lowercase() }
        return settings
    }

    suspend fun pushVocabularyManual(prefs: Prefs, base: SyncedSettings, terms: List<String>) {
        push(prefs, base.copy(vocabulary = terms))
    }

    /** Blocks an auto-learned term so the server doesn't learn it again. */
    suspend fun blockAutoTerm(prefs: Prefs, base: SyncedSettings, term: String) {
        val blocked = if (base.vocabularyBlocked.any { it.equals(term, ignoreCase = true) })
            base.vocabularyBlocked else base.vocabularyBlocked + term
        push(prefs, base.copy(
            vocabularyAuto = base.vocabularyAuto.filterNot { it.equals(term, ignoreCase = true) },
            vocabularyBlocked = blocked,
        ))
    }

    suspend fun pushFormatMarkdown(prefs: Prefs, base: SyncedSettings, value: Boolean) {
        push(prefs, base.copy(formatMarkdown = value))
    }

    /** Sets the document's "backup" categories (what the Drive export includes); true when stored. */
    suspend fun pushBackupCategories(prefs: Prefs, base: SyncedSettings, transcripts: Boolean, audio: Boolean): Boolean {
        val doc = JSONObject(base.docJson.ifBlank { "{}" })
        val backup = (doc.optJSONObject("backup") ?: JSONObject())
            .put("transcripts", transcripts).put("audio", audio)
        return push(prefs, base.copy(docJson = doc.put("backup", backup).toString())) != null
    }

    private suspend fun push(prefs: Prefs, settings: SyncedSettings): SyncedSettings? {
        val context = appContext ?: return null
        val token = GoogleAuth.validToken(context, prefs) ?: return null
        return call("push") { settingsPush(prefs.serverUrl, token, settings) }
    }

    /** Runs a server call; a failure is logged and becomes null (cancellation still propagates). */
    private inline fun call(what: String, block: () -> SyncedSettings): SyncedSettings? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "settings $what failed", e)
            null
        }
}
