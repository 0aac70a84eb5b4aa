/*
 * Drives the view-based prompt, vocabulary and snippet screens through their widgets and checks
 * what lands in Prefs. For the server-mode vocabulary screen, it also checks what lands on the
 * settings server. Widgets are found by walking the decor view's tree with all and views rather
 * than by id. waitFor runs the main looper while server round trips finish.
 */
package net.evviren.dictate

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.chip.Chip
import kotlinx.coroutines.runBlocking
import net.evviren.dictate.stubs.StubAccount
import net.evviren.dictate.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uniffi.dictate_mobile.fallbackPrompt
import uniffi.dictate_mobile.settingsPull
import uniffi.dictate_mobile.settingsPush

@RunWith(RobolectricTestRunner::class)
class ViewScreensTest {
    /**
     * Lazy, so the application context is fetched inside a test once Robolectric has set it up.
     */
    private val prefs by lazy { Prefs(ApplicationProvider.getApplicationContext()) }

    /**
     * Depth-first, parent before children, so views returns widgets in layout order. The snippets
     * test's destructuring relies on that order.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> views(root: View): List<T> = all(root).filterIsInstance<T>()

    @Test fun promptEditsClearAndReset() {
        val a = Robolectric.buildActivity(PromptActivity::class.java).setup().get()
        // single fails unless the screen has exactly one EditText.
        val editor = views<EditText>(a.window.decorView).single()
        editor.setText("Keep it short.")
        // Each text change is stored without a save step. Emptying the editor stores the fallback
        // prompt, not a blank one.
        assertEquals("Keep it short.", prefs.cleanupPrompt)
        editor.setText("")
        assertEquals(fallbackPrompt(), prefs.cleanupPrompt)
        editor.setText("x")
        views<Button>(a.window.decorView).single { it.text.toString() == "Reset to default" }.performClick()
        assertEquals(fallbackPrompt(), editor.text.toString())
        assertEquals(fallbackPrompt(), prefs.cleanupPrompt)
    }

    @Test fun vocabularyAddsIgnoresBlankAndDuplicateAndRemoves() {
        prefs.backend = "client"
        val a = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get()
        val input = views<EditText>(a.window.decorView).single()
        // The blank entry and the differently cased duplicate are submitted too; only the first
        // spelling of each distinct term may be kept.
        for (t in listOf("Kotlin", "   ", "kotlin", "Robolectric")) {
            input.setText(t); input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertEquals(listOf("Kotlin", "Robolectric"), prefs.vocabularyManual)
        views<Chip>(a.window.decorView).first { it.text.toString() == "Kotlin" }.performCloseIconClick()
        assertEquals(listOf("Robolectric"), prefs.vocabularyManual)
        assertEquals(listOf("Robolectric"), views<Chip>(a.window.decorView).map { it.text.toString() })
    }

    @Test fun vocabularyServerModeShowsAndKeepsServerTermsPushesManualAndBlocksAuto() {
        StubServers.ensureStarted()
        prefs.serverUrl = StubServers.SERVER_URL
        prefs.googleIdToken = StubAccount.idToken()
        val server = { runBlocking { settingsPull(prefs.serverUrl, prefs.googleIdToken) } }
        // Seeds the server with one manual and one auto term, and nothing blocked, before the
        // activity opens and loads them.
        runBlocking { settingsPush(prefs.serverUrl, prefs.googleIdToken, server().copy(vocabulary = listOf("Hilton"), vocabularyAuto = listOf("Evviren"), vocabularyBlocked = emptyList())) }
        val root = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get().window.decorView
        // Chips list manual terms first, then auto ones.
        waitFor { views<Chip>(root).map { it.text.toString() } == listOf("Hilton", "Evviren") }
        views<EditText>(root).single().apply { setText("Kotlin"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        // A term added on screen is appended after the existing manual terms in the server's
        // vocabulary.
        waitFor { server().vocabulary == listOf("Hilton", "Kotlin") }
        // Closing an auto term's chip must put it on the server's blocked list and take its chip
        // away.
        views<Chip>(root).single { it.text.toString() == "Evviren" }.performCloseIconClick()
        waitFor { "Evviren" in server().vocabularyBlocked }
        waitFor { views<Chip>(root).map { it.text.toString() } == listOf("Hilton", "Kotlin") }
    }

    @Test fun snippetsAddListAndRemove() {
        val a = Robolectric.buildActivity(SnippetsActivity::class.java).setup().get()
        // The first two EditTexts in tree order are taken as trigger and expansion.
        val (trigger, expansion) = views<EditText>(a.window.decorView)
        val add = views<Button>(a.window.decorView).single { it.text.toString() == "Add snippet" }
        // The whitespace-only trigger is expected to be skipped, and the trailing newline of the
        // last expansion to be kept as typed.
        for ((t, e) in listOf("brb" to "be right back", " " to "dropped", "sig" to "Best, Ann", "addr" to "1 Main St\nSpringfield\n")) {
            trigger.setText(t); expansion.setText(e); add.performClick()
        }
        assertEquals(listOf("brb" to "be right back", "sig" to "Best, Ann", "addr" to "1 Main St\nSpringfield\n"), prefs.snippets)
        assertEquals(3, views<Button>(a.window.decorView).count { it.text.toString() == "Remove" })
        // Each Remove button's content description names its trigger, which is how the test picks
        // the one to press.
        views<Button>(a.window.decorView).single { it.contentDescription?.toString() == "Remove brb" }.performClick()
        assertEquals(listOf("sig" to "Best, Ann", "addr" to "1 Main St\nSpringfield\n"), prefs.snippets)
        assertEquals(2, views<Button>(a.window.decorView).count { it.text.toString() == "Remove" })
    }
}
