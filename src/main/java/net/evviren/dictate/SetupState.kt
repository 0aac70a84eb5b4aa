package net.evviren.dictate

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * The four grants dictation needs: microphone, the accessibility service (to type into other
 * apps), drawing over other apps (the overlay) and notifications (the foreground service's).
 */
object SetupState {

    fun micOk(context: Context): Boolean = granted(context, Manifest.permission.RECORD_AUDIO)

    /** Switched on in the system's accessibility settings, or already bound. */
    fun accessibilityOk(context: Context): Boolean =
        TextInserterService.isConnected() || accessibilityEnabled(context)

    fun overlayOk(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Notifications need a runtime grant only from Android 13 on. */
    fun notificationsOk(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            granted(context, Manifest.permission.POST_NOTIFICATIONS)

    fun grantsOk(context: Context): Boolean =
        micOk(context) && accessibilityOk(context) && overlayOk(context) && notificationsOk(context)

    /** Whether [TextInserterService] is listed in the system's enabled accessibility services. */
    fun accessibilityEnabled(context: Context): Boolean {
        val enabled = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val ours = ComponentName(context, TextInserterService::class.java)
        // The setting is a colon-separated list of flattened component names, short or long form.
        return enabled.split(':').any { ComponentName.unflattenFromString(it.trim()) == ours }
    }

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
