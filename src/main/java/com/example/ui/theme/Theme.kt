/*
 * Picks one of two Material 3 color schemes built from the palette constants and wraps the given
 * content in MaterialTheme with that scheme and Typography. Composables inside content read the
 * active colors through MaterialTheme.colorScheme.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep the darkColorScheme defaults. Secondary content is black here, unlike
 * the light scheme's white.
 */
private val DarkColorScheme = darkColorScheme(
    primary = VibrantBlue,
    onPrimary = Color.White,
    primaryContainer = DeepBlue,
    onPrimaryContainer = Color.White,
    secondary = AccentCyan,
    onSecondary = Color.Black,
    background = PitchBlack,
    onBackground = TextPrimaryDark,
    surface = DarkSlateSurface,
    onSurface = TextPrimaryDark,
    surfaceVariant = DarkCardBg,
    onSurfaceVariant = TextSecondaryDark,
    error = ErrorRed,
    outline = DarkBorder
)

/**
 * primaryContainer and surfaceVariant both use IceBlue, so containers and variant surfaces share
 * one tint in light mode.
 */
private val LightColorScheme = lightColorScheme(
    primary = ElectricBlue,
    onPrimary = Color.White,
    primaryContainer = IceBlue,
    onPrimaryContainer = DeepBlue,
    secondary = VibrantBlue,
    onSecondary = Color.White,
    background = OffWhiteBg,
    onBackground = TextPrimaryLight,
    surface = BrightWhite,
    onSurface = TextPrimaryLight,
    surfaceVariant = IceBlue,
    onSurfaceVariant = TextSecondaryLight,
    error = ErrorRed,
    outline = LightBorder
)

/**
 * Without an explicit darkTheme, the system dark-mode setting chooses the scheme, and it is chosen
 * again on each recomposition.
 */
@Composable
fun BanerjeeInfotechTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
