/*
 * Shows a settings screen where the user picks how transcription runs, either through a server or
 * directly from the phone with their own keys. Each radio tap updates the local `backend` state,
 * which redraws the screen, and writes the same value to `Prefs` so the choice is saved. Only in
 * client mode does a second card appear with two masked key fields. Each field starts from the
 * stored override and sends every edit straight back to `Prefs`.
 */
package net.evviren.dictate.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import net.evviren.dictate.Prefs
import net.evviren.dictate.ui.components.SettingRow
import net.evviren.dictate.ui.theme.Hairline
import net.evviren.dictate.ui.theme.HairlineFaint
import net.evviren.dictate.ui.theme.RecordRed
import net.evviren.dictate.ui.theme.Surface
import net.evviren.dictate.ui.theme.TextPrimary
import net.evviren.dictate.ui.theme.TextSecondary
import net.evviren.dictate.ui.theme.TextTertiary

@Composable
fun BackendScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // `remember` keeps one `Prefs` instance across recompositions instead of building a new one on
    // every redraw.
    val p = remember { Prefs(ctx) }
    // Read from `Prefs` only once. If the stored value is neither "server" nor "client", no radio
    // is selected and the key section stays hidden.
    var backend by remember { mutableStateOf(p.backend) }

    SettingsScaffoldColumn("Backend", onBack) {
        SettingsCard {
            RadioRow(
                "Server",
                "No API keys on device — dictate-server transcribes, authorized by your Google account.",
                selected = backend == "server",
                onClick = { backend = "server"; p.backend = "server" },
            )
            RadioRow(
                "Client",
                "Call transcription providers directly from the phone using your own API keys.",
                selected = backend == "client",
                onClick = { backend = "client"; p.backend = "client" },
            )
        }
        // When the user leaves client mode, the key fields and their remembered text are dropped.
        // Switching back builds them again from the values now in `Prefs`.
        if (backend == "client") {
            SectionHeader("API keys")
            SettingsCard {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    // The field's starting text comes from `assemblyAiKeyOverride`, while edits
                    // are written through the `assemblyAiKey` property.
                    SecretField(
                        "AssemblyAI API key",
                        value = p.assemblyAiKeyOverride,
                        hasBuiltIn = p.hasBuiltInAssemblyKey,
                        onChange = { p.assemblyAiKey = it },
                    )
                    Spacer(Modifier.height(12.dp))
                    // Same pattern as the field above: it starts from `openrouterKeyOverride` and
                    // writes through `openrouterKey`.
                    SecretField(
                        "OpenRouter API key (cleanup)",
                        value = p.openrouterKeyOverride,
                        hasBuiltIn = p.hasBuiltInOpenrouterKey,
                        onChange = { p.openrouterKey = it },
                    )
                }
            }
        }
    }
}

@Composable
private fun RadioRow(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    // `selectable` makes the whole row one tap target with radio-selection semantics, so tapping
    // the title or subtitle selects it too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected, onClick = onClick)
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(
            selected,
            onClick,
            colors = RadioButtonDefaults.colors(selectedColor = RecordRed, unselectedColor = TextSecondary),
        )
        // `weight(1f)` gives the text all the width left after the radio button, so long subtitles
        // wrap instead of pushing the row wider.
        SettingRow(title, Modifier.weight(1f), subtitle = subtitle)
    }
}

@Composable
private fun SecretField(label: String, value: String, hasBuiltIn: Boolean, onChange: (String) -> Unit) {
    // Seeded from `value` only on first composition. After that the field owns its text, and later
    // changes to `value` do not reset it.
    var state by remember { mutableStateOf(value) }
    OutlinedTextField(
        value = state,
        onValueChange = { state = it; onChange(it) },
        modifier = Modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodyMedium,
        label = {
            Text(if (hasBuiltIn) "$label — using built-in, enter to override" else label)
        },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        colors = TextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedContainerColor = Surface,
            unfocusedContainerColor = Surface,
            cursorColor = RecordRed,
            focusedIndicatorColor = Hairline,
            unfocusedIndicatorColor = HairlineFaint,
            focusedLabelColor = TextSecondary,
            unfocusedLabelColor = TextTertiary,
        ),
    )
}
