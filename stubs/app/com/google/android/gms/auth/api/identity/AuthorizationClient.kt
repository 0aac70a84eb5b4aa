// Stand-in for Google Play services' authorization client (Play services can't run here). The
// test account (StubAccount) has already consented, so authorize() answers at once, without a
// resolution: with offline access requested, a server auth code for the requested scopes that
// the dictation server replacement accepts. Only the members the app calls.
package com.google.android.gms.auth.api.identity

import android.content.Intent
import com.google.android.gms.tasks.Task
import net.evviren.dictate.stubs.StubAccount

class AuthorizationClient {

    fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> = Task.of {
        val scope = request.requestedScopes.joinToString(" ") { it.scopeUri }
        AuthorizationResult(
            serverAuthCode = request.serverClientId?.let { StubAccount.serverAuthCode(scope) },
            pendingIntent = null,
        )
    }

    /** Reads the result a consent screen put in its result intent; throws when it carries none. */
    fun getAuthorizationResultFromIntent(intent: Intent): AuthorizationResult {
        val code = intent.getStringExtra(EXTRA_SERVER_AUTH_CODE)
            ?: throw IllegalStateException("authorization result missing from intent")
        return AuthorizationResult(serverAuthCode = code, pendingIntent = null)
    }

    companion object {
        const val EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.api.identity.SERVER_AUTH_CODE"
    }
}
