/*
 * Opens HistoryComposeActivity with two logged recordings and invokes both play buttons' click
 * actions through the semantics tree. It then advances the main looper's clock by one second.
 * Starts are posted to the app's UI dispatcher on that looper, so both taps run before either
 * start does. The media-info provider counts set-ups to give the first player 500 ms and each
 * later one 5 s, then one Stop button is expected.
 */
package net.evviren.dictate.ui.history

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import net.evviren.dictate.TranscriptLog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** History's playback on the app's own UI dispatcher; a Compose test rule would run each start at once. */
@RunWith(RobolectricTestRunner::class)
class HistoryPlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun twoQuickTapsPlayOnlyTheLastRecording() {
        TranscriptLog.append(app, "played words", "rec-1")
        TranscriptLog.append(app, "longer words", "rec-2")
        // The first player set up lasts 500 ms, the next 5 s.
        var players = 0
        // players++ yields the old value, so only the first set-up sees 0 and gets 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(if (players++ == 0) 500 else 5000, 0) }
        val history = Robolectric.buildActivity(HistoryComposeActivity::class.java).setup().get()
        // Returns the first view in a depth-first walk that is a Compose root.
        fun root(v: View): RootForTest? =
            v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        // Matches nodes whose content description contains the text, not only ones equal to it.
        fun buttons(description: String) = all(root(history.window.decorView)!!.semanticsOwner.rootSemanticsNode)
            .filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }

        // Both play buttons tapped before either start has run.
        buttons("Play recording").map { it.config[SemanticsActions.OnClick].action!! }.forEach { it() }
        // One second of looper time is more than the first player's 500 ms and less than the later
        // 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, buttons("Stop playback").size)
    }
}
