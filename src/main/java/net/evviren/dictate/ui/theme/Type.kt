/*
 * Builds one font family from four bundled Barlow Semi Condensed resources, and a Material
 * Typography from two base styles. Each role copies either body (Normal weight) or chrome (Medium
 * weight) and sets its own size, line height and letter spacing. Only headlineSmall raises its
 * weight, to ActiveWeight.
 */
package net.evviren.dictate.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import net.evviren.dictate.R

// Barlow Semi Condensed everywhere; weight is the hierarchy lever.
// Four embedded fonts: 400 / 400 italic / 500 / 600.

val BarlowSemiCondensed = FontFamily(
    Font(R.font.barlow_semi_condensed_regular, FontWeight.Normal),
    Font(R.font.barlow_semi_condensed_regular_italic, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.barlow_semi_condensed_medium, FontWeight.Medium),
    Font(R.font.barlow_semi_condensed_semibold, FontWeight.SemiBold),
)

// Shared role weights.
val ChromeWeight = FontWeight.Medium     // default chrome weight
/**
 * SemiBold is the heaviest of the four registered fonts, so the active weight renders from its own
 * font file.
 */
val ActiveWeight = FontWeight.SemiBold   // selected/current chrome

// Base styles: regular weight for body text, medium weight for chrome.
private val body = TextStyle(
    fontWeight = FontWeight.Normal,
    fontFamily = BarlowSemiCondensed,
)
/**
 * This style writes Medium out rather than referencing ChromeWeight, so changing ChromeWeight
 * alone does not restyle titles or labels.
 */
private val chrome = TextStyle(
    fontWeight = FontWeight.Medium,
    fontFamily = BarlowSemiCondensed,
)

/**
 * Line heights run from about 1.27 to 1.44 times the font size; for example, headlineSmall is
 * 28/22 ≈ 1.27 and bodyLarge is 23/16 ≈ 1.44. Letter spacing widens as size shrinks, from 0 at
 * 20–22 sp to 0.5 at 11 sp. Roles left unset here, such as display and the larger headlines, keep
 * Material defaults and not BarlowSemiCondensed.
 */
val DictateTypography = Typography(
    // headlineSmall
    headlineSmall = chrome.copy(fontSize = 22.sp, fontWeight = ActiveWeight, lineHeight = 28.sp, letterSpacing = 0.sp),
    // titleLarge
    titleLarge = chrome.copy(fontSize = 20.sp, lineHeight = 26.sp, letterSpacing = 0.sp),
    // titleMedium
    titleMedium = chrome.copy(fontSize = 16.sp, lineHeight = 22.sp, letterSpacing = 0.1.sp),
    // titleSmall
    titleSmall = chrome.copy(fontSize = 14.sp, lineHeight = 20.sp, letterSpacing = 0.1.sp),
    // bodyLarge
    bodyLarge = body.copy(fontSize = 16.sp, lineHeight = 23.sp, letterSpacing = 0.1.sp),
    // bodyMedium
    bodyMedium = body.copy(fontSize = 14.sp, lineHeight = 20.sp, letterSpacing = 0.1.sp),
    // bodySmall
    bodySmall = body.copy(fontSize = 13.sp, lineHeight = 18.sp, letterSpacing = 0.1.sp),
    // labelLarge
    labelLarge = chrome.copy(fontSize = 14.sp, lineHeight = 18.sp, letterSpacing = 0.2.sp),
    // labelMedium
    labelMedium = chrome.copy(fontSize = 12.sp, lineHeight = 16.sp, letterSpacing = 0.4.sp),
    // labelSmall
    labelSmall = chrome.copy(fontSize = 11.sp, lineHeight = 15.sp, letterSpacing = 0.5.sp),
)
