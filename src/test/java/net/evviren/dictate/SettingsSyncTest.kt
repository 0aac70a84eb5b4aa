/*
 * Checks SettingsSync against the settings server that StubServers runs. Each test pulls the
 * settings document, changes it through SettingsSync or the raw settingsPush binding, then pulls
 * again to compare the server copy with the prefs. The signed-out test expects pull to return null
 * without a token.
 */
package net.evviren.dictate

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.evviren.dictate.stubs.StubAccount
import net.evviren.dictate.stubs.StubServers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.dictate_mobile.settingsPush

@RunWith(RobolectricTestRunner::class)
class SettingsSyncTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * serverUrl is set when prefs is built, so every test points at the same server, including the
     * signed-out one.
     */
    private val prefs = Prefs(app).apply { serverUrl = StubServers.SERVER_URL }

    @Test
    fun blockedAutoTermLeavesTheServerAndThePrefs() = runBlocking {
        StubServers.ensureStarted()
        prefs.googleIdToken = StubAccount.idToken()
        val token = prefs.googleIdToken
        val base = SettingsSync.pull(app, prefs)!!
        // Seeds the server directly, bypassing SettingsSync, with two auto-learned terms and no
        // manual or blocked ones. The pull after it must copy them into prefs.
        settingsPush(prefs.serverUrl, token, base.copy(vocabulary = emptyList(), vocabularyAuto = listOf("Kotlin", "Rust"), vocabularyBlocked = emptyList()))
        SettingsSync.pull(app, prefs)
        assertEquals(listOf("Kotlin", "Rust"), prefs.vocabularyAuto)

        // Blocks "kotlin" in lower case although the term is "Kotlin". The assertions expect it
        // dropped from prefs and from the effective vocabulary, and present in the blocked list in
        // either case.
        SettingsSync.blockAutoTerm(prefs, SettingsSync.pull(app, prefs)!!, "kotlin")
        val after = SettingsSync.pull(app, prefs)!!
        assertEquals(listOf("Rust"), prefs.vocabularyAuto)
        assertTrue(after.vocabularyBlocked.any { it.equals("kotlin", ignoreCase = true) })
        assertFalse(after.effectiveVocabulary.any { it.equals("kotlin", ignoreCase = true) })
    }

    @Test
    fun backupCategoriesKeepTheRestOfTheDocument() = runBlocking {
        StubServers.ensureStarted()
        prefs.googleIdToken = StubAccount.idToken()
        val base = SettingsSync.pull(app, prefs)!!
        SettingsSync.pushVocabularyManual(prefs, base, listOf("Evviren"))
        // The pull after this must still show the manual term pushed just before, so only the
        // backup object of the document may change.
        assertTrue(SettingsSync.pushBackupCategories(prefs, SettingsSync.pull(app, prefs)!!, transcripts = false, audio = true))
        val after = SettingsSync.pull(app, prefs)!!
        assertEquals(listOf("Evviren"), after.vocabulary)
        val backup = JSONObject(after.docJson).getJSONObject("backup")
        assertFalse(backup.getBoolean("transcripts"))
        assertTrue(backup.getBoolean("audio"))
    }

    @Test
    fun signedOutPullsNothing() = runBlocking {
        prefs.googleIdToken = ""
        assertNull(SettingsSync.pull(app, prefs))
    }
}
