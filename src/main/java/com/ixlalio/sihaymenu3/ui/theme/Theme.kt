/*
 * Defines the app's three brand colours and wraps content in a Material 3 theme that uses a dark
 * or light scheme.
 */
package com.ixlalio.sihaymenu3.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * ARGB hex; the leading FF means fully opaque.
 */
val primaryGreen = Color(0xFF2ECC71)
val selectionBlue = Color(0xFF3498DB)
val softEmerald = Color(0xFF58D68D)

/**
 * The dark scheme also sets a near-black background and surface, while the light one keeps the
 * Material defaults for those.
 */
private val DarkColors = darkColorScheme(
    primary = primaryGreen,
    secondary = selectionBlue,
    tertiary = softEmerald,
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E)
)

private val LightColors = lightColorScheme(
    primary = primaryGreen,
    secondary = selectionBlue,
    tertiary = softEmerald
)

/**
 * Follows the system setting unless darkTheme is passed; the recovery and sign-up screens pass
 * true.
 */
@Composable
fun Sihaymenu3Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
