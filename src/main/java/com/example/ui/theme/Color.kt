/*
 * Fixed color constants that Theme.kt's light and dark Material schemes draw from. Some serve
 * different roles per scheme, such as VibrantBlue, which is the dark primary and the light
 * secondary.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Electric Vibrant Blues
val ElectricBlue = Color(0xFF2563EB)
val VibrantBlue = Color(0xFF3B82F6)
val DeepBlue = Color(0xFF1E3A8A)
val IceBlue = Color(0xFFF0F7FF)
val AccentCyan = Color(0xFF06B6D4)

// Neutrals
val PitchBlack = Color(0xFF0B0F19)
val DarkSlateSurface = Color(0xFF111827)
val DarkCardBg = Color(0xFF1F2937)
val DarkBorder = Color(0xFF374151)

/**
 * OffWhiteBg and TextPrimaryDark hold the same value, so the light background matches dark-mode
 * primary text.
 */
val BrightWhite = Color(0xFFFFFFFF)
val OffWhiteBg = Color(0xFFF8FAFC)
val LightBorder = Color(0xFFE2E8F0)

val TextPrimaryDark = Color(0xFFF8FAFC)
val TextSecondaryDark = Color(0xFF94A3B8)
val TextPrimaryLight = Color(0xFF0F172A)
val TextSecondaryLight = Color(0xFF64748B)

val SuccessGreen = Color(0xFF10B981)
val WarningOrange = Color(0xFFF59E0B)
val ErrorRed = Color(0xFFEF4444)
