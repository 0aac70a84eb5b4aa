/*
 * Checks GoogleAuth.validToken against the token stored in Prefs. A freshly stored token comes
 * back as is. One older than the reuse window is replaced through silent sign-in. An empty token
 * yields neither a token nor an account.
 */
package net.evviren.dictate

import android.app.Application
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.evviren.dictate.stubs.StubAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleAuthTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(app)

    @Test
    fun staleTokenIsRefreshedBySilentSignIn() = runBlocking {
        val stored = StubAccount.idToken()
        prefs.googleIdToken = stored
        // Right after storing, the token is inside the window, so it is returned unchanged.
        assertEquals(stored, GoogleAuth.validToken(app, prefs))

        // Back-date the stored token past its 50-minute reuse window (the same file Prefs uses).
        val key = MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        // Fifty-one minutes back is one minute past the window, which forces a refresh. commit()
        // writes synchronously, so the next validToken call reads the old timestamp.
        EncryptedSharedPreferences.create(
            app, "dictation_secure_prefs", key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        ).edit().putLong("google_id_token_at", System.currentTimeMillis() - 51 * 60_000L).commit()

        val fresh = GoogleAuth.validToken(app, prefs)!!
        // The new token must verify as the stub account and must also be saved back to Prefs.
        assertEquals(StubAccount.EMAIL, StubAccount.verifyIdToken(fresh))
        assertEquals(fresh, prefs.googleIdToken)
        // An age under a minute shows the refresh also reset the stored timestamp.
        assertTrue(prefs.googleTokenAgeMs < 60_000L)
    }

    @Test
    fun signedOutGetsNoTokenAndNoAccount() = runBlocking {
        prefs.googleIdToken = ""
        assertNull(GoogleAuth.validToken(app, prefs))
        assertNull(GoogleAuth.accountEmail(prefs))
        // The empty token is left as stored: validToken neither fills it in nor replaces it.
        assertEquals("", prefs.googleIdToken)
    }
}
