package net.evviren.dictate.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import net.evviren.dictate.ui.theme.TextSecondary

/** A 22dp list-action icon in the secondary text colour; [description] is what screen readers say. */
@Composable
fun ListIcon(imageVector: ImageVector, description: String) {
    Icon(
        imageVector = imageVector,
        contentDescription = description,
        tint = TextSecondary,
        modifier = Modifier.size(22.dp),
    )
}
