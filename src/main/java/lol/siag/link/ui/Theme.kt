/*
 * Defines a dark and a light Material 3 color scheme and wraps composable content in MaterialTheme
 * with one of them, chosen from the system dark-mode setting.
 */
package lol.siag.link.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the listed roles are set here; darkColorScheme fills every other role with its own
 * defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = Color(0xFF5EEAD4),
    onPrimary = Color(0xFF00332E),
    primaryContainer = Color(0xFF0F766E),
    onPrimaryContainer = Color(0xFFCCFBF1),
    secondary = Color(0xFF99D1C8),
    background = Color(0xFF0E1514),
    onBackground = Color(0xFFE7F4F1),
    surface = Color(0xFF16201E),
    onSurface = Color(0xFFE7F4F1),
    surfaceVariant = Color(0xFF243330),
    onSurfaceVariant = Color(0xFFB7C9C4),
    error = Color(0xFFFFB4AB),
    outline = Color(0xFF3D524E),
)

/**
 * Unlike the dark scheme, this one does not set outline, so it keeps the library default.
 */
private val LightScheme = lightColorScheme(
    primary = Color(0xFF0F766E),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFCCFBF1),
    onPrimaryContainer = Color(0xFF00332E),
    secondary = Color(0xFF3D6B64),
    background = Color(0xFFF4FBFA),
    onBackground = Color(0xFF14201E),
    surface = Color.White,
    onSurface = Color(0xFF14201E),
    surfaceVariant = Color(0xFFE4F1EE),
    onSurfaceVariant = Color(0xFF3E524E),
    error = Color(0xFFBA1A1A),
)

@Composable
fun SiagTheme(content: @Composable () -> Unit) {
    // The scheme is chosen again from isSystemInDarkTheme each time this function composes.
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) DarkScheme else LightScheme, content = content)
}
