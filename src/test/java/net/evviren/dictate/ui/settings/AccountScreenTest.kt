/*
 * Checks the account screen through a Compose test rule on SettingsComposeActivity. It opens the
 * Account row and sees the signed-out state, then signs in and waits up to five seconds for the
 * account's email to appear. It then opens the account options and expects the local-mode entry
 * shown, the backend set to client and the token empty.
 */
package net.evviren.dictate.ui.settings

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import net.evviren.dictate.Prefs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule val compose = createAndroidComposeRule<SettingsComposeActivity>()

    @Test
    fun signInShowsTheAccountAndSignOutSwitchesToClientMode() {
        val prefs = Prefs(compose.activity)
        // Scrolls the row into view before clicking, since it may lie beyond the visible part of
        // the settings list.
        compose.onNodeWithText("Account").performScrollTo().performClick()
        compose.onNodeWithText("Signed out").assertIsDisplayed()

        compose.onNodeWithText("Sign in with Google").performClick()
        // Polls the semantics tree because the account shows up some time after the click, not at
        // once.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("tester@example.com").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Test User").assertIsDisplayed()

        compose.onNodeWithContentDescription("Account options").performClick()
        compose.onNodeWithText("Local mode").assertIsDisplayed()
        assertEquals("client", prefs.backend)
        assertEquals("", prefs.googleIdToken)
    }
}
