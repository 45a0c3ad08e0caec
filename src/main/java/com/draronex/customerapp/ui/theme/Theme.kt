/*
 * Wraps app content in MaterialTheme with the light color scheme and DraroNexTypography. After
 * each composition it also makes the host window's status bar transparent and sets the icon
 * appearance from darkTheme. Two schemes map the brand palette onto Material slots, and
 * DraroNexTheme selects only the light one.
 */
package com.draronex.customerapp.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps brand colors onto Material 3 dark slots, with GoldAccent filling both secondary and
 * tertiary.
 */
private val DarkColorScheme = darkColorScheme(
    primary              = OrangePrimary,
    onPrimary            = Color.White,
    primaryContainer     = OrangeDark,
    onPrimaryContainer   = GoldLight,
    secondary            = GoldAccent,
    onSecondary          = NavyDark,
    secondaryContainer   = NavyMedium,
    onSecondaryContainer = GoldLight,
    tertiary             = GoldAccent,
    background           = DarkBackground,
    onBackground         = DarkOnBackground,
    surface              = DarkSurface,
    onSurface            = DarkOnSurface,
    surfaceVariant       = DarkSurfaceVar,
    onSurfaceVariant     = Color(0xFFB0BEC5),
    error                = ErrorRed,
    onError              = Color.White,
    outline              = DarkOutline
)

/**
 * In the light counterpart, NavyDark becomes secondary and OrangePrimary serves as both primary
 * and tertiary.
 */
private val LightColorScheme = lightColorScheme(
    primary              = OrangePrimary,
    onPrimary            = Color.White,
    primaryContainer     = OrangeLight,
    onPrimaryContainer   = NavyDark,
    secondary            = NavyDark,
    onSecondary          = Color.White,
    secondaryContainer   = LightSurfaceVar,
    onSecondaryContainer = LightOnSurface,
    tertiary             = OrangePrimary,
    background           = LightBackground,
    onBackground         = LightOnBackground,
    surface              = LightSurface,
    onSurface            = LightOnSurface,
    surfaceVariant       = LightSurfaceVar,
    onSurfaceVariant     = Color(0xFF6B7280),
    error                = ErrorRed,
    onError              = Color.White,
    outline              = LightOutline
)

@Composable
fun DraroNexTheme(
    darkTheme : Boolean = false,  // Force light theme
    content   : @Composable () -> Unit
) {
    // Chosen regardless of darkTheme, so darkTheme only affects the status bar icon setting below.
    val colorScheme = LightColorScheme  // Always light theme

    val view = LocalView.current
    // Preview rendering skips the window changes, because there the view's context need not be an
    // Activity.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window settings are reapplied
        // on each recomposition.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = Color.Transparent.toArgb()
            // With the default darkTheme = false this is true, which asks for dark status bar
            // icons that suit the light background.
            WindowCompat.getInsetsController(window, view)
                .isAppearanceLightStatusBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = DraroNexTypography,
        content     = content
    )
}
