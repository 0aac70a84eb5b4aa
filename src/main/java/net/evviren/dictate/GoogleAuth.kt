package net.evviren.dictate

import android.app.Activity
import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import org.json.JSONObject

/**
 * Google sign-in through Credential Manager. The ID token (audience: the server's web client
 * ID) is the bearer for every dictation-server call; it is stored in [Prefs.googleIdToken] by
 * the callers of [interactiveSignIn] and refreshed here by [validToken].
 */
object GoogleAuth {
    private const val TAG = "GoogleAuth"

    /** Google ID tokens live an hour; a stored one is reused for 50 minutes, then refreshed. */
    private const val TOKEN_REUSE_MS = 50 * 60 * 1000L

    /** Runs the account picker; returns the ID token, or null when cancelled or failed. */
    suspend fun interactiveSignIn(activity: Activity): String? = requestToken(activity, silent = false)

    /**
     * The stored ID token while it is fresh; once stale, a silent sign-in with the already
     * authorized account stores and returns a new one. Null when signed out or the refresh fails.
     */
    suspend fun validToken(context: Context, prefs: Prefs): String? {
        val stored = prefs.googleIdToken
        // Signed out (or never signed in): only an interactive sign-in may sign the user in.
        if (stored.isBlank()) return null
        if (prefs.googleTokenAgeMs < TOKEN_REUSE_MS) return stored
        val fresh = requestToken(context, silent = true) ?: return null
        prefs.googleIdToken = fresh
        return fresh
    }

    fun accountEmail(prefs: Prefs): String? = claim(prefs, "email")

    fun accountName(prefs: Prefs): String? = claim(prefs, "name")

    /** The account's avatar URL. */
    fun accountPicture(prefs: Prefs): String? = claim(prefs, "picture")

    /**
     * Silent requests offer only accounts that already signed in to this app and pick one
     * without UI; interactive ones offer every account on the device.
     */
    private suspend fun requestToken(context: Context, silent: Boolean): String? {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(BuildConfig.WEB_CLIENT_ID)
            .setFilterByAuthorizedAccounts(silent)
            .setAutoSelectEnabled(silent)
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        return try {
            val credential = CredentialManager.create(context).getCredential(context, request).credential
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                GoogleIdTokenCredential.createFrom(credential.data).idToken
            } else {
                Log.w(TAG, "unexpected credential type ${credential.type}")
                null
            }
        } catch (e: GetCredentialException) {
            Log.w(TAG, "sign-in failed (silent=$silent): ${e.type}", e)
            null
        } catch (e: GoogleIdTokenParsingException) {
            Log.w(TAG, "malformed Google ID token credential", e)
            null
        }
    }

    /** A string claim of the stored token's payload (the JWT's middle, base64url JSON). */
    private fun claim(prefs: Prefs, name: String): String? {
        val payload = prefs.googleIdToken.split('.').getOrNull(1) ?: return null
        return try {
            val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE), Charsets.UTF_8))
            if (claims.isNull(name)) null else claims.optString(name).ifBlank { null }
        } catch (e: Exception) {
            null
        }
    }
}
