/*
 * Builds the settings list from a shared schema and stores edits in Prefs. SettingsScreen creates
 * the Prefs, SettingsBinder and schema once, then sends each section to SectionBlock, which
 * filters its fields and passes them to FieldRow. FieldRow chooses a row by the field's kind.
 * Toggles and selects hold local state seeded from the binder and write back on change, while
 * text, nav and language-list rows call onNavigate with a route. Every toggle change also goes
 * through syncedToggle, and a fixed Setup card at the end routes to "setup".
 */
package net.evviren.dictate.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uniffi.dictate_mobile.SettingField
import uniffi.dictate_mobile.SettingKind
import uniffi.dictate_mobile.SettingVisibility
import uniffi.dictate_mobile.SettingsSection
import uniffi.dictate_mobile.settingsSchema

/**
 * "Settings" screen.
 *
 * The layout/order comes from the shared `settings_schema`. Rendering + persistence:
 *  - Interactive fields read/write via [SettingsBinder].
 *  - Text, nav and language fields open their own screens.
 *  - The "permissions" section and DESKTOP_ONLY fields are hidden.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val prefs = remember { net.evviren.dictate.Prefs(context) }
    // remember keeps a single Prefs and binder across recompositions, so every row reads and
    // writes the same store.
    val binder = remember { SettingsBinder(prefs) }
    // The schema is read once per composition; recomposition reuses the same sections.
    val schema = remember { settingsSchema() }
    val scope = rememberCoroutineScope()
    // Push format_markdown changes to the server (only in server mode).
    val syncedToggle: (String, Boolean) -> Unit = remember(prefs, scope, context) {
        { key, value ->
            if (key == "format_markdown" && net.evviren.dictate.SettingsSync.isServer(prefs)) {
                // The coroutine runs in the screen's composition scope, so it is cancelled when
                // the screen leaves composition.
                scope.launch {
                    // The push needs the pulled result r. If pull returns null, nothing is sent,
                    // but the local value set by binder.setBool stays saved.
                    val r = net.evviren.dictate.SettingsSync.pull(context, prefs)
                        ?: return@launch
                    net.evviren.dictate.SettingsSync.pushFormatMarkdown(prefs, r, value)
                }
            }
        }
    }

    SettingsScaffold("Settings", onBack, true) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Sections render in the order the schema lists them.
            for (section in schema.sections) {
                SectionBlock(section, binder, onNavigate, syncedToggle)
            }
            // Entry to the permissions & setup screen.
            SectionHeader("Setup")
            SettingsCard {
                SettingNavRow(
                    title = "Permissions & setup",
                    subtitle = "Grant or re-check microphone, accessibility, overlay, and notifications.",
                    onClick = remember(onNavigate) { { onNavigate("setup") } },
                )
            }
        }
    }
}

@Composable
private fun SectionBlock(
    section: SettingsSection,
    binder: SettingsBinder,
    onNavigate: (String) -> Unit,
    syncedToggle: (String, Boolean) -> Unit,
) {
    // The "permissions" section is omitted from mobile Settings; those rows live on the
    // "setup" screen.
    if (section.id == "permissions") return
    // Hide DESKTOP_ONLY fields; a section with nothing left to show is omitted
    // so we never render an orphan header or an empty card.
    val fields = section.fields.filter { it.visibility != SettingVisibility.DESKTOP_ONLY }
    // For example, a section whose two fields are both DESKTOP_ONLY filters to an empty list and
    // returns here, so no header or card is drawn.
    if (fields.isEmpty()) return

    // A blank title still renders the card, just without a header.
    if (section.title.isNotBlank()) SectionHeader(section.title)
    SettingsCard {
        fields.forEach { field -> FieldRow(field, binder, onNavigate, syncedToggle) }
    }
}

@Composable
private fun FieldRow(
    field: SettingField,
    binder: SettingsBinder,
    onNavigate: (String) -> Unit,
    syncedToggle: (String, Boolean) -> Unit,
) {
    // Each SettingKind branch either draws one row or nothing.
    when (val kind = field.kind) {
        is SettingKind.Toggle -> {
            // The binder is read only when the key first appears in this slot. Later
            // recompositions keep the local state rather than re-reading prefs.
            val checked = remember(field.key) { mutableStateOf(binder.bool(field.key)) }
            SettingToggleRow(
                title = field.label,
                checked = checked.value,
                subtitle = field.help,
                onCheckedChange = remember(checked, binder, field, syncedToggle) { { v ->
                    checked.value = v; binder.setBool(field.key, v)
                    // This runs after the value is persisted, and it acts only for format_markdown
                    // in server mode.
                    syncedToggle(field.key, v)
                } },
            )
        }
        is SettingKind.Select -> {
            // Seeded from the binder once per key, like the toggle state; onSelect updates both
            // the state and the stored string.
            val value = remember(field.key) { mutableStateOf(binder.string(field.key)) }
            // Options become (value, label) pairs in schema order.
            val options = kind.options.map { it.value to it.label }
            SettingSelectRow(
                title = field.label,
                value = value.value,
                options = options,
                subtitle = field.help,
                onSelect = remember(value, binder, field) { { v ->
                    value.value = v; binder.setString(field.key, v)
                } },
            )
        }
        // Text fields open their own sub-screen, routed by the field key.
        is SettingKind.Text -> SettingNavRow(
            title = field.label,
            subtitle = field.help,
            onClick = remember(field, onNavigate) { { onNavigate(field.key) } },
        )
        is SettingKind.Nav -> SettingNavRow(
            title = field.label, subtitle = field.help,
            onClick = remember(field, onNavigate) { { onNavigate(field.key) } },
        )
        // Model select and actions have no mobile control here.
        is SettingKind.ModelSelect -> Unit
        is SettingKind.LanguageList -> SettingNavRow(
            title = field.label,
            subtitle = field.help,
            onClick = remember(onNavigate) { { onNavigate("languages") } },
        )
        is SettingKind.Action -> Unit
    }
}
