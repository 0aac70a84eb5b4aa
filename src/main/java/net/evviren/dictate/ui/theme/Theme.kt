/*
 * Wraps content in MaterialTheme with a fixed dark color scheme built from the palette constants,
 * plus DictateShapes and DictateTypography, and paints the system bars to match.
 * DictateColorScheme maps palette values onto Material roles once, when the file loads.
 * DictateTheme applies that scheme on every composition. A SideEffect sets the window bar colors
 * after each composition, except when the view is in edit mode, as in a layout preview.
 */
package net.evviren.dictate.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The surface roles reuse three steps: Lowest is Body; Low, base and variant are Surface; High and
 * Highest are Elevated. The error role shares the primary red.
 */
private val DictateColorScheme: ColorScheme = darkColorScheme(
    // Accent — recording red with a dark label.
    primary = RecordRed,               // Dictate's signature recording red
    onPrimary = OnAccent,
    // Secondary — muted text color, dark label.
    secondary = TextSecondary,
    onSecondary = Body,
    // Tertiary — in-flight amber.
    tertiary = WorkingAmber,
    onTertiary = OnAccent,
    // Backgrounds — dark surface stack.
    background = Body,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceVariant = Surface,
    onSurfaceVariant = TextSecondary,
    surfaceContainerLowest = Body,
    surfaceContainerLow = Surface,
    surfaceContainer = Surface,
    surfaceContainerHigh = Elevated,
    surfaceContainerHighest = Elevated,
    error = RecordRed,
    onError = OnAccent,
    outline = Hairline,
    outlineVariant = HairlineFaint,
    scrim = Color(0xCC000000),
)

@Composable
fun DictateTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Dictate only ships its dark theme; darkTheme does not change the palette.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs only after a composition is committed, so the window is changed only
        // once the UI has actually been applied, never during composition itself.
        SideEffect {
            // This requires the hosting view's context to be an Activity, or the cast throws.
            val window = (view.context as Activity).window
            window.statusBarColor = Body.toArgb()
            window.navigationBarColor = Body.toArgb()
            val controller = WindowCompat.getInsetsController(window, view)
            // Setting these to false asks for light bar icons, which stay readable against the
            // near-black Body bars.
            controller.isAppearanceLightStatusBars = false
            controller.isAppearanceLightNavigationBars = false
        }
    }
    MaterialTheme(
        colorScheme = DictateColorScheme,
        shapes = DictateShapes,
        typography = DictateTypography,
        content = content,
    )
}
