package net.evviren.dictate.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HorizontalRule
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import net.evviren.dictate.ui.theme.Elevated
import net.evviren.dictate.ui.theme.Hairline
import net.evviren.dictate.ui.theme.TextPrimary
import net.evviren.dictate.ui.theme.TextSecondary

/**
 * A calm header for the signed-in account context: a restrained monogram
 * avatar, a primary name, and a quiet secondary subtitle.
 *
 * Steady: the name and subtitle are each single non-wrapping lines with
 * ellipsis, so a long account name or subtitle can never wrap and shove the
 * row out of place.
 *
 * [imageUrl]: an optional avatar image. When it is blank or fails to load,
 * the monogram shows instead.
 *
 * [onClick]: when non-null a trailing button announced as "Account options"
 * is shown and invokes it.
 */
@Composable
fun AccountHeader(
    name: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(name = name, imageUrl = imageUrl)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text only the width left after the avatar and any trailing button,
        // so long text ellipsizes instead of pushing the button out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // Both lines are single non-wrapping lines with ellipsis so a long
            // account name or subtitle can never wrap, shove a second line into
            // the avatar, or push the row taller/misaligned.
            Text(
                text = name,
                style = MaterialTheme.typography.titleMedium,
                color = TextPrimary,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = TextSecondary,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // With a null onClick no button is laid out, and the text column takes that space.
        if (onClick != null) {
            IconButton(onClick = onClick) {
                ListIcon(Icons.Filled.HorizontalRule, description = "Account options")
            }
        }
    }
}

@Composable
private fun Avatar(name: String, imageUrl: String?) {
    val shape = CircleShape
    // Clipping before the border keeps the hairline ring inside the same circle as the contents.
    val bordered = Modifier
        .size(44.dp)
        .clip(shape)
        .border(1.dp, Hairline, shape)
    // With a null or blank URL no painter is created and no load is started, so the avatar is only
    // the monogram.
    if (imageUrl.isNullOrBlank()) {
        Monogram(name, bordered)
        return
    }
    val painter = rememberAsyncImagePainter(model = imageUrl)
    val state = painter.state
    // Render the monogram on anything that is not a Success (loading, empty,
    // AND error), so a missing/corrupt file always shows the calm initial
    // instead of a blank circle.
    Box(modifier = bordered, contentAlignment = Alignment.Center) {
        if (state !is AsyncImagePainter.State.Success) {
            // Same 44dp as the outer box, so the elevated background fills the whole clipped
            // circle.
            Monogram(name, Modifier.size(44.dp))
        }
        // Box children paint in order, so while loading or empty the image layer sits over the
        // monogram. On Success only the image remains, and on Error only the monogram.
        if (state !is AsyncImagePainter.State.Error) {
            Image(
                painter = painter,
                contentDescription = "Account avatar",
                modifier = Modifier
                    .size(44.dp)
                    .clip(shape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun Monogram(name: String, modifier: Modifier) {
    // Trimming first means leading spaces don't become the initial, e.g. "  alice " gives "A". An
    // empty or all-space name gives "?".
    val initial = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    Box(modifier = modifier.background(Elevated), contentAlignment = Alignment.Center) {
        Text(
            text = initial,
            style = MaterialTheme.typography.titleLarge,
            color = TextSecondary,
        )
    }
}
