/*
 * Renders one date label as a list section header in the secondary color and title style, kept to
 * a single line that ends in an ellipsis when too long.
 */
package net.evviren.dictate.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.evviren.dictate.ui.theme.TextSecondary

@Composable
fun HistoryDateGroup(
    label: String,
    modifier: Modifier = Modifier,
) {
    // The padding is appended to the caller's modifier, so anything the caller sets applies
    // outside this 16/16/20/8 dp inset.
    Text(
        text = label,
        color = TextSecondary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.titleMedium,
        modifier = modifier.padding(
            start = 16.dp,
            end = 16.dp,
            top = 20.dp,
            bottom = 8.dp,
        ),
    )
}
