/*
 * Draws the launcher foreground image as the brand mark, sized to a requested square.
 */
package net.evviren.dictate.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.evviren.dictate.R

/**
 * Brand mark. Renders the launcher foreground at [size] (defaults to 32dp).
 */
@Composable
fun BrandMark(modifier: Modifier = Modifier, size: Dp = 32.dp) {
    // The caller's modifier runs before the size, and ContentScale.Fit keeps the image's aspect
    // ratio within that box rather than cropping it.
    Image(
        painter = painterResource(R.mipmap.ic_launcher_foreground),
        contentDescription = "Dictate",
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
    )
}
