/*
 * Builds the shared layout pieces for settings screens: a top-bar scaffold, a scrolling column
 * body, section headers, bordered cards and three kinds of rows. SettingsScaffoldColumn wraps
 * SettingsScaffold and puts the caller's body in one vertically scrolling Column, so a screen can
 * stack headers, cards and rows in a single scroll. The toggle, select and navigation rows all
 * delegate to SettingRow and differ only in their trailing slot and click action. Setting values
 * live with the caller and come back through callbacks; the only state held here is the select
 * row's menu-open flag.
 */
package net.evviren.dictate.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.evviren.dictate.R
import net.evviren.dictate.ui.components.SettingRow
import net.evviren.dictate.ui.theme.Elevated
import net.evviren.dictate.ui.theme.Hairline
import net.evviren.dictate.ui.theme.OnAccent
import net.evviren.dictate.ui.theme.RecordRed
import net.evviren.dictate.ui.theme.TextPrimary
import net.evviren.dictate.ui.theme.TextSecondary
import net.evviren.dictate.ui.theme.TextTertiary

/**
 * Scaffold, card and row primitives shared by settings sub-screens.
 */
@Composable
internal fun SettingsScaffold(
    title: String,
    onBack: () -> Unit,
    brand: Boolean = false,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The content lambda receives the scaffold's inner PaddingValues and must apply them itself,
    // or it draws under the top bar. The brand flag is only forwarded to ScaffoldTitle.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScaffoldTitle(brand, title) },
                navigationIcon = { ScaffoldNavIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Elevated,
                    titleContentColor = TextPrimary,
                    navigationIconContentColor = TextSecondary,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
        content = content,
    )
}

/** Body = one scrolling Column. */
@Composable
internal fun SettingsScaffoldColumn(
    title: String,
    onBack: () -> Unit,
    body: @Composable () -> Unit,
) {
    // The order of the modifiers matters. The scaffold padding comes before fillMaxSize and
    // verticalScroll, so the scroll area starts below the top bar. The 16/8 dp padding comes after
    // the scroll modifier, so it scrolls with the content instead of staying fixed.
    SettingsScaffold(title, onBack) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) { body() }
    }
}

/** Uppercase recordRed label sitting between section cards. */
@Composable
internal fun SectionHeader(title: String, modifier: Modifier = Modifier) {
    // Kotlin's uppercase() uses the root locale, so the label does not change with the device
    // language. The 20 dp top padding is what spaces a header away from the card above it.
    Text(
        text = title.uppercase(),
        color = RecordRed,
        style = MaterialTheme.typography.labelMedium,
        modifier = modifier.padding(start = 4.dp, top = 20.dp, bottom = 6.dp),
    )
}

/**
 * Container for a settings section: a full-width column with a 1dp hairline
 * border in the medium shape.
 */
@Composable
internal fun SettingsCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The caller's modifier is applied first, so any padding it passes sits outside the border.
    // The border only draws an outline and does not clip the content to the shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, Hairline, MaterialTheme.shapes.medium),
    ) { content() }
}

/** Row with a recordRed Switch end slot; whole row toggles on tap. */
@Composable
internal fun SettingToggleRow(
    title: String,
    checked: Boolean,
    subtitle: String? = null,
    onCheckedChange: (Boolean) -> Unit,
) {
    // A row tap and a Switch tap both end in onCheckedChange. The row sends the negation of
    // checked, so with checked false a row tap calls onCheckedChange(true). The Switch only moves
    // once the caller passes the new value back in as checked.
    SettingRow(
        title,
        subtitle = subtitle,
        onClick = { onCheckedChange(!checked) },
        trailing = {
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedTrackColor = RecordRed,
                    checkedThumbColor = OnAccent,
                    checkedBorderColor = RecordRed,
                    uncheckedTrackColor = MaterialTheme.colorScheme.surface,
                    uncheckedThumbColor = TextSecondary,
                    uncheckedBorderColor = Hairline,
                ),
            )
        },
    )
}

/** Row with a trailing current-value caption + DropdownMenu picker. */
@Composable
internal fun SettingSelectRow(
    title: String,
    value: String,
    options: List<Pair<String, String>>,
    subtitle: String? = null,
    onSelect: (String) -> Unit,
) {
    // The menu-open flag is remembered at this composition position, so it resets to false if the
    // row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Maps the stored key to its label. For example, value "en" with options [("en", "English")]
    // shows "English". A value that is not among the options, or an empty options list, shows the
    // raw value.
    val currentLabel = options.firstOrNull { it.first == value }?.second ?: value
    // The Box is the anchor for the DropdownMenu, so the menu opens positioned relative to the
    // row.
    Box {
        SettingRow(
            title,
            subtitle = subtitle,
            onClick = { expanded = true },
            trailing = {
                Text(
                    currentLabel,
                    color = TextTertiary,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
        )
        // Dismissing the menu only sets expanded to false; onSelect is not called.
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            // Items appear in list order. An item shows ic_check only when its key equals value,
            // so a value missing from options marks no item. A click calls onSelect before closing
            // the menu, and the check mark moves only after the caller updates value.
            options.forEach { (optValue, optLabel) ->
                DropdownMenuItem(
                    text = { Text(optLabel) },
                    onClick = {
                        onSelect(optValue)
                        expanded = false
                    },
                    trailingIcon = {
                        Icon(
                            painter = painterResource(if (optValue == value) R.drawable.ic_check else R.drawable.ic_transparent),
                            contentDescription = null,
                        )
                    },
                )
            }
        }
    }
}

/** Row that navigates to another settings sub-screen. Trailing slot is a chevron. */
@Composable
internal fun SettingNavRow(
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
) {
    // The chevron has a null content description, so screen readers skip it, and onClick is the
    // row's only action.
    SettingRow(
        title,
        subtitle = subtitle,
        onClick = onClick,
        trailing = { Icon(painterResource(R.drawable.ic_chevron), null, tint = TextTertiary) },
    )
}

/**
 * Applies the scaffold padding to a full-size lazy list with no items, giving a screen body that
 * shows nothing.
 */
@Composable
internal fun EmptyBody(padding: PaddingValues) {
    LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) { }
}
