// Stand-in for Google Play services' AuthorizationRequest: the requested OAuth scopes and, with
// offline access, the web client ID a server auth code is minted for. Only the members the app
// calls.
package com.google.android.gms.auth.api.identity

import com.google.android.gms.common.api.Scope

class AuthorizationRequest private constructor(
    val requestedScopes: List<Scope>,
    /** The server's web client ID when offline access (a server auth code) was requested. */
    val serverClientId: String?,
    val forceCodeForRefreshToken: Boolean,
) {
    class Builder {
        private var scopes: List<Scope> = emptyList()
        private var clientId: String? = null
        private var forceCode = false

        fun setRequestedScopes(scopes: List<Scope>): Builder = apply { this.scopes = scopes }

        fun requestOfflineAccess(serverClientId: String, forceCodeForRefreshToken: Boolean): Builder =
            apply { clientId = serverClientId; forceCode = forceCodeForRefreshToken }

        fun build(): AuthorizationRequest {
            require(scopes.isNotEmpty()) { "requested scopes must not be empty" }
            return AuthorizationRequest(scopes, clientId, forceCode)
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
