/*
 * Holds ready-made composable lambdas as values. One is a column of glossy buttons that differ
 * only in corner radius, drawn on the body colour. The other is a sign-out icon tinted in the
 * secondary text colour. Nested objects group each lambda with the component it belongs to.
 */
package net.evviren.dictate.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.unit.dp
import net.evviren.dictate.ui.theme.Body
import net.evviren.dictate.ui.theme.TextSecondary

/**
 * Shared composable lambdas for the glossy button samples and the account header.
 */
internal object ComposableLambdas {

  /**
   * drawBehind comes before padding in the chain, so the body colour also fills the 24dp padded
   * area.
   */
  internal object GlossyButtonKt {
    // Column of sample buttons with different corner radii on the body background.
    internal val cornerRadiusSamples: @Composable () -> Unit = {
      Column(
          verticalArrangement = Arrangement.spacedBy(16.dp),
          modifier = Modifier.drawBehind { drawRect(color = Body) }.padding(24.dp)
      ) {
        // Click handlers are empty; only the label and cornerRadius change, from 4dp up to 12dp.
        GlossyButton("Add snippet · 4dp", { }, cornerRadius = 4.dp)
        GlossyButton("Add snippet · 6dp", { }, cornerRadius = 6.dp)
        GlossyButton("Add snippet · 8dp", { }, cornerRadius = 8.dp)
        GlossyButton("Add snippet · 12dp", { }, cornerRadius = 12.dp)
      }
    }
  }

  /**
   * This lambda supplies only the icon's image, label and tint, with no click handling of its own.
   */
  internal object AccountHeaderKt {
    // Sign-out icon.
    internal val signOutIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.Logout,
          contentDescription = "Sign out",
          tint = TextSecondary
      )
    }
  }
}
