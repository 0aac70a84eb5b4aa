/*
 * Drives the Drive backup screen end to end under Robolectric. From the Compose settings screen it
 * opens BackupActivity, then connects Google Drive, toggles the audio category and disconnects.
 * Each step is checked against driveStatus from the stub server, not just the UI. The stub server
 * URL and a stub account token are written to Prefs before the first click, because every server
 * check reads them from there.
 */
package net.evviren.dictate

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.evviren.dictate.stubs.StubAccount
import net.evviren.dictate.stubs.StubServers
import net.evviren.dictate.ui.settings.SettingsComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uniffi.dictate_mobile.driveStatus

@RunWith(RobolectricTestRunner::class)
class BackupActivityTest {
    @get:Rule val compose = createAndroidComposeRule<SettingsComposeActivity>()

    @Test
    fun connectsSwitchesACategoryAndDisconnects() {
        StubServers.ensureStarted()
        val prefs = Prefs(ApplicationProvider.getApplicationContext<Application>())
        prefs.serverUrl = StubServers.SERVER_URL
        prefs.googleIdToken = StubAccount.idToken()
        // The click should start BackupActivity through an intent, which Robolectric records
        // instead of launching, so the test builds the activity itself from that intent.
        compose.onNodeWithText("Backup").performScrollTo().performClick()
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(BackupActivity::class.java.name, opened.component!!.className)
        val root = Robolectric.buildActivity(BackupActivity::class.java, opened).setup().get().window.decorView

        clickText(root, "Connect Google Drive")
        waitFor { find(root, "Audio recordings") != null }
        val before = server(prefs)
        assertTrue(before.connected)
        clickText(root, "Audio recordings")
        // Compares the whole DriveStatus, so only audio may flip, and connected and transcripts
        // must stay as they were.
        waitFor { server(prefs) == before.copy(audio = !before.audio) }

        clickText(root, "Disconnect Google Drive")
        waitFor { find(root, "Connect Google Drive") != null }
        assertFalse(server(prefs).connected)
    }

    /**
     * Asks the stub server directly, blocking the test thread until the answer arrives.
     */
    private fun server(prefs: Prefs) = runBlocking { driveStatus(prefs.serverUrl, prefs.googleIdToken) }

    /** Waits (running the main looper) until [text] is on screen, then clicks it. */
    private fun clickText(root: View, text: String) {
        waitFor { find(root, text) != null }
        val view = find(root, text)!!
        (if (view.isClickable) view else view.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        // Searches depth first and returns the first TextView whose text equals the label exactly,
        // or null if none does.
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
