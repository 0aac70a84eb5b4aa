package net.evviren.dictate

import android.util.Log

/**
 * Server-seeded mobile ETA calibration. For now this only logs the request
 * and returns; the ETA keeps its built-in defaults.
 */
object MobileEtaSeed {
    private const val TAG = "MobileEtaSeed"

    /**
     * Only the URL and whether a bearer was given are logged, never the token.
     */
    suspend fun pull(serverUrl: String, bearer: String?) {
        Log.d(TAG, "eta seed pending eta-server .so/bindings regen (url=$serverUrl token=${bearer != null})")
    }
}
