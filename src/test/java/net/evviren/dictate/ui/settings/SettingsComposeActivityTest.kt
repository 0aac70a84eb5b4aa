/*
 * Drives SettingsComposeActivity through a Compose rule, taking labels, keys and options from
 * settingsSchema rather than from fixed text. fields holds each field outside the permissions
 * section that is not desktop-only. Tests pick the first toggle, select or language list from it,
 * click through the UI, and check the result in Prefs or SettingsBinder. They also check it
 * survives recreation, reopening or a push to the server.
 */
package net.evviren.dictate.ui.settings

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.evviren.dictate.Prefs
import net.evviren.dictate.stubs.StubAccount
import net.evviren.dictate.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.dictate_mobile.SettingKind
import uniffi.dictate_mobile.SettingVisibility
import uniffi.dictate_mobile.languages
import uniffi.dictate_mobile.settingsPull
import uniffi.dictate_mobile.settingsPush
import uniffi.dictate_mobile.settingsSchema

@RunWith(RobolectricTestRunner::class)
class SettingsComposeActivityTest {
    @get:Rule val compose = createAndroidComposeRule<SettingsComposeActivity>()
    private val prefs by lazy { Prefs(ApplicationProvider.getApplicationContext()) }
    /**
     * Lazy, so settingsSchema is called only when a test first reads fields.
     */
    private val fields by lazy {
        settingsSchema().sections.filter { it.id != "permissions" }.flatMap { it.fields }
            .filter { it.visibility != SettingVisibility.DESKTOP_ONLY }
    }

    private fun open(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()
    /**
     * Matches a toggleable node that has a sibling with the label. The unmerged tree is searched
     * so the switch and its label appear as separate nodes.
     */
    private fun switchOf(label: String) =
        compose.onNode(isToggleable() and hasAnySibling(hasText(label)), useUnmergedTree = true)

    @Test fun togglesAndSelectsAreStoredAndShownAgain() {
        val toggle = fields.first { it.kind is SettingKind.Toggle }
        val select = fields.first { it.kind is SettingKind.Select }
        prefs.backend = "client"
        val binder = SettingsBinder(prefs)
        // Picks an option other than the stored one, so selecting it is a real change.
        val option = (select.kind as SettingKind.Select).options.first { it.value != binder.string(select.key) }
        // The stored starting value; one tap on the row must flip it.
        val was = binder.bool(toggle.key)
        open(toggle.label)
        assertEquals(!was, binder.bool(toggle.key))
        open(select.label)
        compose.onNodeWithText(option.label).performClick()
        assertEquals(option.value, binder.string(select.key))

        // Recreation rebuilds the screen, so the switch state and the shown option must be read
        // back from storage.
        compose.activityRule.scenario.recreate()
        switchOf(toggle.label).performScrollTo().apply { if (was) assertIsOff() else assertIsOn() }
        compose.onNode(hasText(option.label) and hasAnySibling(hasText(select.label)), useUnmergedTree = true)
            .assertExists()
    }

    @Test fun formatMarkdownIsPushedInServerMode() {
        StubServers.ensureStarted()
        prefs.serverUrl = StubServers.SERVER_URL
        prefs.googleIdToken = StubAccount.idToken()
        val server = { runBlocking { settingsPull(prefs.serverUrl, prefs.googleIdToken) } }
        // Server and prefs both start with formatMarkdown false, so only the tap's push can make
        // the server report true.
        runBlocking { settingsPush(prefs.serverUrl, prefs.googleIdToken, server().copy(formatMarkdown = false)) }
        prefs.formatMarkdown = false
        open(fields.first { it.key == "format_markdown" }.label)
        // Polls the server for up to ten seconds until the pushed value shows.
        compose.waitUntil(10_000) { server().formatMarkdown == true }
    }

    @Test fun backendClientStoresTrimmedKeys() {
        open(fields.first { it.key == "backend" }.label)
        compose.onNodeWithText("Client").performClick()
        // Keys are typed with surrounding spaces; only the outer whitespace must be stripped when
        // stored.
        compose.onNodeWithText("AssemblyAI API key").performTextInput("  aai-key ")
        compose.onNodeWithText("OpenRouter API key (cleanup)").performTextInput(" or-key ")
        assertEquals("client", prefs.backend)
        assertEquals("aai-key", prefs.assemblyAiKey)
        assertEquals("or-key", prefs.openrouterKey)
    }

    @Test fun languagesChosenAreStoredAndCheckedOnReopen() {
        // Uses the first language from the bindings, so no language name is fixed in the test.
        val lang = languages().first()
        val row = fields.first { it.kind is SettingKind.LanguageList }.label
        open(row)
        compose.onNodeWithText(lang.name).performClick()
        assertEquals(true, lang.code in prefs.candidateLanguages)
        // Leaves the list and opens it again, so the switch's state is rebuilt from what was
        // stored.
        compose.onNodeWithContentDescription("Back").performClick()
        open(row)
        switchOf(lang.name).assertIsOn()
    }
}
