/*
 * Shows an account settings screen that reports who is signed in and offers Google sign-in or
 * sign-out depending on the backend mode stored in Prefs. Mode and account fields are read from
 * Prefs inside remember blocks keyed on a refresh counter, so every Prefs write here is followed
 * by bumping refresh to make the screen re-read them. A busy flag stops a second sign-in from
 * starting and removes the header's click while one runs. The private helpers choose header text
 * using the same signed-in, then server, then local priority as the sign-in card.
 */
package net.evviren.dictate.ui.settings

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.evviren.dictate.GoogleAuth
import net.evviren.dictate.Prefs
import net.evviren.dictate.ui.components.AccountHeader
import net.evviren.dictate.ui.theme.TextSecondary

@Composable
fun AccountScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { Prefs(context) }
    // Prefs reads are not Compose state, so this counter is the only thing that makes the
    // remembered values below recompute.
    var refresh by remember { mutableIntStateOf(0) }
    var busy by remember { mutableStateOf(false) }

    val serverMode = remember(refresh) { prefs.backend == "server" }
    val email = remember(refresh) { GoogleAuth.accountEmail(prefs) }
    val name = remember(refresh) { GoogleAuth.accountName(prefs) }
    val picture = remember(refresh) { GoogleAuth.accountPicture(prefs) }
    // Signed-in status depends only on a non-null email; name and picture may still be null.
    val signedIn = email != null

    SettingsScaffoldColumn(title = "Account", onBack = onBack) {
        SettingsCard {
            AccountHeader(
                name = headerName(signedIn, serverMode, name, email),
                subtitle = headerSubtitle(signedIn, serverMode, email),
                modifier = Modifier.fillMaxWidth(),
                // Signing out also switches the backend to client mode.
                imageUrl = picture,
                onClick = if (signedIn && !busy) {
                    {
                        prefs.googleIdToken = ""
                        prefs.backend = "client"
                        // Bumped after both writes so the next recomposition re-reads the cleared
                        // token and the client backend together.
                        refresh++
                    }
                } else {
                    // A null handler is passed when signed out or while a sign-in is in progress.
                    null
                },
            )
        }

        SectionHeader("Sign-in")
        SettingsCard {
            // Signed-in is checked first, so a signed-in user sees the sign-out hint even when the
            // backend is not server.
            when {
                signedIn -> {
                    SettingRowText("Signed in. Sign out from the account card above; that also switches to on-device (client) mode.")
                }
                serverMode -> {
                    SettingNavRow(
                        title = if (busy) "Signing in…" else "Sign in with Google",
                        subtitle = "Server mode uses your Google account to authorize transcription.",
                        onClick = {
                            if (!busy) {
                                busy = true
                                scope.launch {
                                    // Requires the composition's context to be an Activity.
                                    val token = GoogleAuth.interactiveSignIn(context as Activity)
                                    // A null token leaves the stored token untouched, but busy is
                                    // still cleared and refresh bumped.
                                    if (token != null) prefs.googleIdToken = token
                                    busy = false
                                    refresh++
                                }
                            }
                        },
                    )
                }
                else -> {
                    SettingRowText("On-device (client) mode needs no account. Switch to server mode in Backend to sign in.")
                }
            }
        }
    }
}

private fun headerName(signedIn: Boolean, serverMode: Boolean, name: String?, email: String?): String =
    when {
        signedIn -> name ?: email ?: "Signed in"
        serverMode -> "Signed out"
        else -> "Local mode"
    }

private fun headerSubtitle(signedIn: Boolean, serverMode: Boolean, email: String?): String =
    when {
        signedIn -> email ?: "Google account"
        serverMode -> "Server mode — sign in to dictate"
        else -> "On-device transcription"
    }

@Composable
private fun SettingRowText(text: String) {
    androidx.compose.foundation.layout.Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        Text(text = text, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
    }
}
