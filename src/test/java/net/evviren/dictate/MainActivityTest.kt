/*
 * Exercises the main screen, history and setup flows under Robolectric. grantAll stands in for
 * every grant the app checks: the audio and notification permissions, overlay drawing and the
 * enabled accessibility service. The setup test calls it midway to watch the states flip. History
 * is seeded either by writing history.jsonl directly or through TranscriptLog.append, then checked
 * both on screen via Compose semantics and in TranscriptLog.records.
 */
package net.evviren.dictate

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.button.MaterialButton
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        // The setting holds flattened component names, so writing only the app's own service marks
        // exactly that service as enabled.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, TextInserterService::class.java).flattenToString())
    }

    @Test fun drawerAndHistoryNewestFirst_copyAndDelete() {
        grantAll()
        // One JSON object per line, written oldest first, so the test can show that the screen
        // reverses the order.
        File(app.filesDir, "history.jsonl").writeText(
            """{"ts":"2024-05-01T09:00:00","text":"older words"}""" + "\n" +
            """{"ts":"2024-05-02T10:30:00","text":"newer words"}""" + "\n")
        ActivityScenario.launch(MainActivity::class.java).onActivity { a ->
            val texts = mutableMapOf<String, View>()
            fun walk(v: View) {
                if (v is TextView) texts[v.text.toString()] = v
                if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(a.window.decorView)
            for (e in listOf("Settings", "Vocabulary", "Snippets")) assertEquals(View.VISIBLE, texts[e]!!.visibility)
            // With every grant given, the Setup entry is hidden while the other drawer entries
            // show.
            assertEquals(View.GONE, texts["Setup"]!!.visibility)
            assertEquals(true, texts.containsKey("Signed out"))
        }
        // Day headers use the default locale's format, so the expected strings are built the same
        // way; parsing with Locale.US keeps the ISO input readable.
        val day = { d: String -> SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())
            .format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(d)!!) }
        val tops = listOf(day("2024-05-02"), "newer words", day("2024-05-01"), "older words")
            .map { compose.onNodeWithText(it).getBoundsInRoot().top.value }
        // Sorted top edges mean the on-screen order is newer header, newer text, older header,
        // older text.
        assertEquals(tops.sorted(), tops)

        compose.onAllNodesWithContentDescription("Copy")[0].performClick()
        val cm = app.getSystemService(ClipboardManager::class.java)!!
        // Index 0 is expected to be the newer record's button, which this clipboard check
        // confirms.
        assertEquals("newer words", cm.primaryClip!!.getItemAt(0).text.toString())
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.onNodeWithText("newer words").assertDoesNotExist()
        // The deletion must reach the log file, not just the list on screen.
        assertEquals(listOf("older words"), TranscriptLog.records(app).map { it.text })
    }

    @Test fun historyActivityShowsTheLogOnItsOwn() {
        TranscriptLog.append(app, "standalone words")
        ActivityScenario.launch(net.evviren.dictate.ui.history.HistoryComposeActivity::class.java)
        compose.onNodeWithText("Today").assertExists()
        compose.onNodeWithText("standalone words").assertExists()
    }

    @Test fun playbackEndsWithTheRecording() {
        TranscriptLog.append(app, "played words", "rec-1")
        // Every media source reports a 500 ms duration with no preparation delay, so playback can
        // finish within the idle period below.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ActivityScenario.launch(net.evviren.dictate.ui.history.HistoryComposeActivity::class.java)
        compose.onNodeWithContentDescription("Play recording").performClick()
        compose.waitUntil { compose.onAllNodesWithContentDescription("Stop playback").fetchSemanticsNodes().isNotEmpty() }
        // Advancing the looper a full second outruns the 500 ms clip, so completion should turn
        // the button back to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.onNodeWithContentDescription("Play recording").assertExists()
    }

    @Test fun setupOpensUntilGrantedAndShowsEachGrant() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(SetupActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup()
        val states = mutableListOf<TextView>()
        val buttons = mutableListOf<MaterialButton>()
        fun walk(v: View) {
            if (v is MaterialButton) buttons += v
            else if (v is TextView && v.text.endsWith("granted", ignoreCase = true)) states += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(setup.get().window.decorView)
        assertEquals(List(4) { "Not granted" }, states.map { it.text.toString() })
        val notGrantedColor = states[0].currentTextColor
        // Buttons are indexed in view order; index 1 and index 2 are expected to open the
        // accessibility and overlay settings screens.
        buttons[1].performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(setup.get()).nextStartedActivity.action)
        buttons[2].performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(setup.get()).nextStartedActivity.action)

        grantAll()
        // Pausing and resuming makes the activity re-read its grants, which refreshes all four
        // status lines.
        setup.pause().resume()
        assertEquals(List(4) { "Granted" }, states.map { it.text.toString() })
        // The colour must change too, not just the text.
        assertTrue(states.none { it.currentTextColor == notGrantedColor })
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Once everything is granted, a fresh MainActivity must not start SetupActivity again; any
        // other started activity is ignored.
        assertEquals(null, shadowOf(again).nextStartedActivity?.component?.className?.takeIf { it.endsWith("SetupActivity") })
    }
}
