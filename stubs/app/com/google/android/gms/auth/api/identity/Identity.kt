// Stand-in for Google Play services' Identity entry point: hands out the authorization
// stand-in. Only the members the app calls.
package com.google.android.gms.auth.api.identity

import android.app.Activity

object Identity {
    fun getAuthorizationClient(activity: Activity): AuthorizationClient = AuthorizationClient()
}
