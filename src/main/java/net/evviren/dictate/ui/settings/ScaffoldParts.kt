package net.evviren.dictate.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.evviren.dictate.ui.components.BrandMark

/** Top bar title of [SettingsScaffold]; with [brand] the brand mark sits before the text. */
@Composable
internal fun ScaffoldTitle(brand: Boolean, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (brand) {
            BrandMark(size = 28.dp)
            Spacer(Modifier.width(10.dp))
        }
        Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Back arrow of [SettingsScaffold]; its colour comes from the bar's navigation icon colour. */
@Composable
internal fun ScaffoldNavIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
