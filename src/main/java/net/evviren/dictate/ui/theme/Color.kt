package net.evviren.dictate.ui.theme

import androidx.compose.ui.graphics.Color

// Dictate palette. Dark theme only.
//
// The red recording signal is distinct from the neutral surfaces and text scale.

// Stepped near-black dark scale. Body deepest, hairlines/elevated surfaces stack.
val Body             = Color(0xFF050508)
val Surface          = Color(0xFF121216)
val Elevated         = Color(0xFF1B1B20)
/**
 * Translucent white, so the line shows lighter over whichever dark surface sits beneath it.
 */
val Hairline         = Color(0x21FFFFFF)    // 12.9 % white
val HairlineFaint    = Color(0x14FFFFFF)    // ~8 % white

// Text scale.
val TextPrimary      = Color(0xFFEDEDF0)
val TextSecondary    = Color(0xFF9A9AA2)
val TextTertiary     = Color(0xFF6B6B73)

// Dictate's signature red — record + in-flight border.
val RecordRed        = Color(0xFFE64539)
/**
 * Mapped to the tertiary role, with OnAccent for any label drawn on it.
 */
val WorkingAmber     = Color(0xFFF2B840)

// Dark text on accent-colored elements.
val OnAccent         = Color(0xFF120404)
