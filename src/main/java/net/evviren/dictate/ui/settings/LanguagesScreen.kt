package net.evviren.dictate.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import net.evviren.dictate.Prefs
import uniffi.dictate_mobile.languages

/**
 * The languages the core offers, each a switch row. The switched-on codes are stored as
 * [Prefs.candidateLanguages] on every change.
 */
@Composable
fun LanguagesScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val p = remember { Prefs(ctx) }
    val options = remember { languages() }
    // Kept as a list so codes stored earlier that the core no longer offers stay stored.
    var chosen by remember { mutableStateOf(p.candidateLanguages) }

    SettingsScaffoldColumn("Languages", onBack) {
        SettingsCard {
            options.forEach { lang ->
                SettingToggleRow(
                    title = lang.name,
                    checked = lang.code in chosen,
                    subtitle = lang.code,
                    onCheckedChange = { on ->
                        chosen = if (on) (chosen - lang.code) + lang.code else chosen - lang.code
                        p.candidateLanguages = chosen
                    },
                )
            }
        }
    }
}
