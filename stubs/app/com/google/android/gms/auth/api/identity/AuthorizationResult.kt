// Stand-in for Google Play services' AuthorizationResult: a server auth code, or a pending intent
// for a consent screen still to be shown. Only the members the app calls.
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent

class AuthorizationResult(
    val serverAuthCode: String?,
    val pendingIntent: PendingIntent?,
) {
    /** True when the user must still consent through [pendingIntent]. */
    fun hasResolution(): Boolean = pendingIntent != null
}
