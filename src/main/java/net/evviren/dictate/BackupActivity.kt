/*
 * Shows and manages the server-side Google Drive backup. Every screen change goes through render,
 * which rebuilds the whole view from a status, an optional error message and a busy flag.
 * refreshStatus runs on each resume with the server backend: it fetches the Drive status with a
 * fresh Google ID token, then pulls the synced settings. connect runs GMS authorization, passing
 * through resolveConsent when a consent screen is needed, and ends in completeConnect, which sends
 * the auth code to the server. Category switches go through pushCategories, which depends on the
 * settings baseline from an earlier pull. Failures surface either as a toast or as a message view
 * that replaces the actions.
 */
package net.evviren.dictate

import android.app.Activity
import android.content.IntentSender
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import uniffi.dictate_mobile.DriveStatus
import uniffi.dictate_mobile.SyncedSettings
import uniffi.dictate_mobile.driveConnect
import uniffi.dictate_mobile.driveDisconnect
import uniffi.dictate_mobile.driveStatus

/**
 * Google Drive backup, reachable only with the server backend (the server
 * holds the connection; the device never does).
 *
 * The consent flow is GMS Authorization: requesting `drive.file` + offline
 * access returns a SERVER auth code, which is handed to the server. The phone
 * receives only the connected/disconnected STATE, never the Drive credential.
 *
 * Consent is a two-step flow:
 * 1. `authorize()` returns an `AuthorizationResult`. Finalize directly only
 *    when `hasResolution()` is false.
 * 2. Otherwise launch the pending intent; only the resumed result is complete.
 */
class BackupActivity : InsetsActivity() {

    private lateinit var prefs: Prefs
    private lateinit var content: LinearLayout
    /**
     * Replaced on every render, because removeAllViews discards the views the previous instance
     * built into content.
     */
    private lateinit var ui: SettingsUi
    /** Last server-reported status (nullable until loaded). */
    private var lastStatus: DriveStatus? = null
    /** Last pulled settings, so a Drive-category change can push from them —
     *  null until pulled. */
    private var synced: SyncedSettings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        setTitle("Backup")

        // isFillViewport lets the column stretch to the full height even when its cards are short.
        val scroll = ScrollView(this).apply { isFillViewport = true }
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(24))
        }
        scroll.addView(content)
        ui = SettingsUi(this, content)
        setInsetContent(scroll)
        // With the server backend, the first frame shows the checking placeholder, because no
        // status is loaded yet. onResume then starts the actual fetch.
        render(busy = SettingsSync.isServer(prefs))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a status changed elsewhere is read again. Without
        // the server backend, render already shows only the explanatory note.
        if (SettingsSync.isServer(prefs)) refreshStatus()
    }

    // ---- Rendering ----------------------------------------------------------

    private fun render(status: DriveStatus? = null, message: String? = null, busy: Boolean = false) {
        content.removeAllViews()
        ui = SettingsUi(this, content)

        // The branches are checked in order: no server backend, then an error message, then
        // loading with no status, then the normal view.
        if (!SettingsSync.isServer(prefs)) {
            ui.card { c ->
                ui.note(c, "Backup runs on the dictation server, which holds the Google Drive connection for you. It's available only with the Server backend. Switch to Server under Model & Backend to use it.")
            }
            return
        }

        ui.sectionLabel("Google Drive")

        if (message != null) {
            // Status couldn't be read — show why, and no actions.
            ui.card { c -> ui.note(c, message) }
            return
        }

        // Busy with a known status falls through to the normal view. A connected screen keeps its
        // switches while work runs; only the Connect button is disabled.
        if (busy && status == null) {
            ui.card { c -> ui.note(c, "Checking backup status\u2026") }
            return
        }

        // A null status, or one the server reports as not connected, shows the Connect button.
        val connected = status?.connected == true

        ui.card { c ->
            ui.note(c, if (connected)
                "Your dictations are backed up to Google Drive. The server exports them; nothing Drive-related is stored on this device."
            else
                "Connect Google Drive to back up your transcripts and audio. The server does the exporting \u2014 the device never holds the Drive credential.")
        }

        if (connected) {
            ui.sectionLabel("What to back up")
            ui.card { c ->
                ui.switchRow(c, "Transcripts",
                    status?.transcripts != false) { pushCategories(it, lastStatus?.audio != false) }
                ui.divider(c)
                ui.switchRow(c, "Audio recordings",
                    status?.audio != false) { pushCategories(lastStatus?.transcripts != false, it) }
                ui.note(c, "Both on by default. The settings document is always backed up while connected.")
            }
            ui.card { c ->
                ui.actionRow(c, "Disconnect Google Drive", com.google.android.material.R.attr.colorError) { disconnect() }
            }
        } else {
            ui.card { c ->
                val btn = MaterialButton(this).apply {
                    text = "Connect Google Drive"
                    isEnabled = !busy
                    setOnClickListener { connect() }
                }
                c.addView(btn, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Re-renders with the last known status, so only the placeholder and the Connect button's
     * enabled state react to busy.
     */
    private fun setBusy(busy: Boolean) = render(lastStatus, busy = busy)

    // ---- Actions ------------------------------------------------------------

    private fun refreshStatus() {
        // Keeps any previously loaded status on screen while the refresh runs.
        render(lastStatus, busy = true)
        lifecycleScope.launch {
            val idToken = GoogleAuth.validToken(this@BackupActivity, prefs)
            if (idToken == null) {
                render(message = "Sign in with Google (under Model & Backend) to manage backup.")
                return@launch
            }
            try {
                // If pull throws after driveStatus has succeeded, the new status is kept, but the
                // message view replaces the screen.
                lastStatus = driveStatus(prefs.serverUrl, idToken)
                // Seed the settings baseline that category edits push from.
                synced = SettingsSync.pull(this@BackupActivity, prefs)
                render(status = lastStatus)
            } catch (t: Throwable) {
                render(message = unavailableMessage(t))
            }
        }
    }

    private fun connect() {
        // Busy stays set until a success, cancel or failure path renders again.
        setBusy(true)
        // Offline access with the server's web client ID makes GMS mint a
        // server auth code for the backend.
        val request = AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope(DRIVE_FILE_SCOPE)))
            .requestOfflineAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
            .build()

        Identity.getAuthorizationClient(this)
            .authorize(request)
            .addOnSuccessListener { result ->
                if (result.hasResolution()) {
                    val pendingIntent = result.pendingIntent
                    // A resolution without a pending intent can't be shown to the user, so the
                    // flow stops here and busy is cleared.
                    if (pendingIntent == null) {
                        setBusy(false)
                        Toast.makeText(this, "Google Drive connection unavailable", Toast.LENGTH_LONG).show()
                        return@addOnSuccessListener
                    }
                    try {
                        // From here the flow continues in the resolveConsent callback. The screen
                        // stays busy until then.
                        resolveConsent.launch(
                            IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        Log.w(TAG, "couldn't launch authorization resolution", e)
                        setBusy(false)
                        Toast.makeText(this, "Couldn't start Google Drive connection", Toast.LENGTH_LONG).show()
                    }
                } else {
                    completeConnect(result)
                }
            }
            .addOnFailureListener { e ->
                Log.w(TAG, "authorize() failed", e)
                setBusy(false)
                Toast.makeText(this, "Google Drive authorization failed", Toast.LENGTH_LONG).show()
            }
    }

    /** Hands the server auth code from a completed authorization to the server. */
    private fun completeConnect(result: AuthorizationResult) {
        // A blank code is treated the same as a missing one.
        val code = result.serverAuthCode
        if (code.isNullOrBlank()) {
            // No code = nothing to hand the server. Surface it instead of
            // leaving the button spinning forever.
            setBusy(false)
            Toast.makeText(this, "Google didn't return an authorization code \u2014 try again", Toast.LENGTH_LONG).show()
        } else {
            lifecycleScope.launch {
                // The Google ID token is a separate credential from the Drive auth code.
                // driveConnect sends both.
                val idToken = GoogleAuth.validToken(this@BackupActivity, prefs)
                if (idToken == null) {
                    setBusy(false)
                    Toast.makeText(this@BackupActivity, "Sign in with Google first", Toast.LENGTH_LONG).show()
                    return@launch
                }
                try {
                    lastStatus = driveConnect(prefs.serverUrl, idToken, code)
                    // Refreshes the baseline so category changes made right after connecting have
                    // something to push from.
                    synced = SettingsSync.pull(this@BackupActivity, prefs)
                    render(status = lastStatus)
                    Toast.makeText(this@BackupActivity, "Google Drive connected", Toast.LENGTH_SHORT).show()
                } catch (e: Throwable) {
                    Log.w(TAG, "driveConnect failed", e)
                    render(message = unavailableMessage(e))
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity starts, as registerForActivityResult requires.
     */
    private val resolveConsent = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val data = result.data
        // Any non-OK result, or OK with no data, is treated as a cancellation.
        if (result.resultCode != Activity.RESULT_OK || data == null) {
            // User backed out of the consent screen.
            setBusy(false)
            Toast.makeText(this, "Google Drive connection cancelled", Toast.LENGTH_SHORT).show()
            return@registerForActivityResult
        }
        try {
            // Failures while reading the result from the intent are caught below and reported as a
            // failed connection.
            val completed = Identity.getAuthorizationClient(this)
                .getAuthorizationResultFromIntent(data)
            completeConnect(completed)
        } catch (e: Throwable) {
            Log.w(TAG, "authorization resolution failed", e)
            setBusy(false)
            Toast.makeText(this, "Couldn't complete Google Drive connection", Toast.LENGTH_LONG).show()
        }
    }

    private fun disconnect() {
        setBusy(true)
        lifecycleScope.launch {
            val idToken = GoogleAuth.validToken(this@BackupActivity, prefs)
            if (idToken == null) {
                render(message = "Sign in with Google to manage backup.")
                return@launch
            }
            try {
                driveDisconnect(prefs.serverUrl, idToken)
                // The server call returns nothing to read back, so the local status is set to
                // disconnected with both categories on. This matches the default shown in the
                // category note. The synced baseline is not pulled again here.
                lastStatus = DriveStatus(connected = false, transcripts = true, audio = true)
                render(status = lastStatus)
                Toast.makeText(this@BackupActivity, "Google Drive disconnected", Toast.LENGTH_SHORT).show()
            } catch (e: Throwable) {
                Log.w(TAG, "driveDisconnect failed", e)
                render(message = unavailableMessage(e))
            }
        }
    }

    /** Saves a category change through the synced settings, then re-pulls
     *  them as the new baseline. */
    private fun pushCategories(transcripts: Boolean, audio: Boolean) {
        // lastStatus is updated before the baseline check, so the switches' cross-reads see the
        // new value either way. A missing status is assumed to be connected with both categories
        // on.
        lastStatus = (lastStatus ?: DriveStatus(connected = true, transcripts = true, audio = true))
            .copy(transcripts = transcripts, audio = audio)
        // Without a synced baseline there's nothing to push from. Surface the
        // failure instead of silently dropping the category change.
        val base = synced
        // synced is null until a refresh or connect has pulled the settings.
        if (base == null) {
            Toast.makeText(this, "Couldn't reach settings to save that", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // base is captured before the launch, so the push starts from the baseline in effect
            // when the switch was toggled. A successful push pulls again, so the next change
            // starts from the saved state.
            if (!SettingsSync.pushBackupCategories(prefs, base, transcripts, audio)) {
                Toast.makeText(this@BackupActivity, "Couldn't save backup categories", Toast.LENGTH_SHORT).show()
            } else {
                synced = SettingsSync.pull(this@BackupActivity, prefs)
            }
        }
    }

    /** A 503 means the server isn't configured for Google Drive; any other
     *  failure is treated as unreachable. Either way, no backup actions. */
    private fun unavailableMessage(t: Throwable): String =
        if ((t.message ?: "").contains("503"))
            "Backup is unavailable \u2014 the dictation server isn't configured for Google Drive yet."
        else
            "Backup unavailable \u2014 couldn't reach the dictation server."

    /**
     * Truncates toward zero. At density 2.625, dp(16) gives 42 pixels.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    companion object {
        private const val TAG = "BackupActivity"
        // The drive.file scope grants access only to files the app creates or opens, not to the
        // whole Drive.
        private const val DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file"
    }
}
