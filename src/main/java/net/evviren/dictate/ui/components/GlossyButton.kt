/*
 * Paints a dark, glossy rounded surface behind any composable and builds a centered text button on
 * top of it. glossySurface draws five layers in one drawBehind pass. Each layer is sized from half
 * the element's smaller side, and its alphas default to the constants declared here. GlossyButton
 * applies, in order, a minimum height, that surface, a white-ripple click handler and horizontal
 * padding, then centers themed text inside.
 */
package net.evviren.dictate.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.evviren.dictate.ui.theme.DictateTheme
import net.evviren.dictate.ui.theme.TextPrimary

/**
 * Shared defaults for glossySurface and GlossyButton. Each alpha scales a white layer, so 0 hides
 * that layer and 1 makes it opaque white.
 */
val GlossyCornerRadius = 6.dp
const val GlossBorderAlpha = 0.16f
const val GlossHighlightAlpha = 0.2f
const val GlossRimAlpha = 0.55f

fun Modifier.glossySurface(
    cornerRadius: Dp = GlossyCornerRadius,
    glossAlpha: Float = GlossHighlightAlpha,
    borderAlpha: Float = GlossBorderAlpha,
    rimAlpha: Float = GlossRimAlpha,
): Modifier = drawBehind {
    // r is half the smaller side, so on a wide button every gradient is sized by the height; a
    // 200x48 px surface gives r = 24.
    val cx = size.width / 2f
    val cy = size.height / 2f
    val r = minOf(size.width, size.height) / 2f
    val cr = cornerRadius.toPx()
    val corner = CornerRadius(cr)
    // The shadow's solid stop sits at 0.75 r within a radius of r + 5dp. With r = 24 px and 5dp =
    // 5 px, that is 0.75*24/29 ≈ 0.62, so the shadow stays 35% black out to 18 px from its center
    // and fades to clear at 29 px.
    val shadowOffset = 2.dp.toPx()

    // Soft drop shadow, shifted down and fading out past the surface edge
    drawRoundRect(
        brush = Brush.radialGradient(
            colorStops = arrayOf(
                0.75f * r / (r + 5.dp.toPx()) to Color.Black.copy(alpha = 0.35f),
                1f to Color.Transparent,
            ),
            center = Offset(cx, cy + shadowOffset),
            radius = r + 5.dp.toPx(),
        ),
        topLeft = Offset(0f, shadowOffset),
        size = Size(size.width, size.height),
        cornerRadius = corner,
    )

    // Dark body lit from the upper left
    drawRoundRect(
        brush = Brush.radialGradient(
            colors = listOf(Color(0.17f, 0.17f, 0.19f, 0.94f), Color(0.02f, 0.02f, 0.03f, 0.94f)),
            center = Offset(cx - r * 0.25f, cy - r * 0.35f),
            radius = r * 1.6f,
        ),
        topLeft = Offset.Zero,
        size = Size(size.width, size.height),
        cornerRadius = corner,
    )

    // Gloss highlight on the upper half
    drawRoundRect(
        brush = Brush.radialGradient(
            colors = listOf(Color.White.copy(alpha = glossAlpha), Color.Transparent),
            center = Offset(cx, cy - r * 0.52f),
            radius = r * 0.98f,
        ),
        topLeft = Offset.Zero,
        size = Size(size.width, size.height),
        cornerRadius = corner,
    )

    // Layers paint in call order, so this border lies over the gloss and under the rim; reordering
    // the calls changes which layer covers which.
    drawRoundRect(
        color = Color.White.copy(alpha = borderAlpha),
        topLeft = Offset.Zero,
        size = Size(size.width, size.height),
        cornerRadius = corner,
        style = Stroke(width = 1.dp.toPx()),
    )

    // Bright rim stroke that fades out away from the upper-left corner
    drawRoundRect(
        brush = Brush.radialGradient(
            colors = listOf(Color.White.copy(alpha = rimAlpha), Color.Transparent),
            center = Offset(cx - r * 0.42f, cy - r * 0.6f),
            radius = r * 1.15f,
        ),
        topLeft = Offset.Zero,
        size = Size(size.width, size.height),
        cornerRadius = corner,
        style = Stroke(width = 1.7f.dp.toPx(), cap = StrokeCap.Round),
    )
}

@Composable
fun GlossyButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = GlossyCornerRadius,
) {
    // Remembered so that the same source, and the ripple state it drives, survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }

    // The minimum height comes before glossySurface so the drawing covers at least 48dp. clickable
    // follows it so the ripple draws over the surface. Padding comes last, so it insets only the
    // text while the whole box stays painted and clickable.
    Box(modifier = modifier
        .defaultMinSize(minHeight = 48.dp)
        .glossySurface(cornerRadius = cornerRadius)
        .clickable(
            interactionSource = interactionSource,
            indication = ripple(color = Color.White),
            onClick = onClick
        )
        .padding(horizontal = 20.dp), contentAlignment = Alignment.Center) {
        // No line limit is set, so long labels wrap onto further lines instead of being cut.
        Text(
            text = text,
            color = TextPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Preview
@Composable
private fun GlossyButtonPreview() {
    // DictateTheme supplies the MaterialTheme typography that the button text reads.
    DictateTheme {
        GlossyButton(
            text = "Save Changes",
            onClick = { },
            modifier = Modifier.padding(16.dp)
        )

    }
}
