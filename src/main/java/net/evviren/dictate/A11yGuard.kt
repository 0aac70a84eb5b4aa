package net.evviren.dictate

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * After an app update Android can leave the accessibility service switched on in Settings but
 * not bound, so dictation can't type anywhere. Re-enabling the service's component makes the
 * system re-read the app's services and bind it again, without the user toggling it by hand.
 */
object A11yGuard {
    private const val TAG = "A11yGuard"
    /** The system binds the service a moment after the process starts; wait that long first. */
    private const val SETTLE_MS = 2_000L

    /** Once per process, so a service that really won't bind isn't kicked on every resume. */
    @Volatile private var tried = false

    fun heal(context: Context) {
        if (tried || !stuck(context)) return
        tried = true
        val app = context.applicationContext
        Handler(Looper.getMainLooper()).postDelayed({ if (stuck(app)) rebind(app) }, SETTLE_MS)
    }

    private fun stuck(context: Context): Boolean =
        SetupState.accessibilityEnabled(context) && !TextInserterService.isConnected()

    private fun rebind(context: Context) {
        val pm = context.packageManager
        val service = ComponentName(context, TextInserterService::class.java)
        try {
            pm.setComponentEnabledSetting(service,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            pm.setComponentEnabledSetting(service,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP)
            Log.i(TAG, "accessibility service enabled but unbound: re-enabled its component")
        } catch (t: Throwable) {
            Log.w(TAG, "couldn't re-enable the accessibility service", t)
        }
    }
}
