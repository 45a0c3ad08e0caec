/*
 * Top-level Compose Color constants written as ARGB hex literals; Theme.kt builds its light and
 * dark Material color schemes from them.
 */
package com.draronex.customerapp.ui.theme

import androidx.compose.ui.graphics.Color

// ── Brand Colors ───────────────────────────────────────────
val OrangePrimary     = Color(0xFFE80000)
val OrangeDark        = Color(0xFFAA0000)
val OrangeLight       = Color(0xFFFFF0F0)
val LogoGrey          = Color(0xFFBBBBBB)
/**
 * Serves as onSecondary in the dark scheme, and as both secondary and onPrimaryContainer in the
 * light scheme.
 */
val NavyDark          = Color(0xFF0F1923)
val NavyMedium        = Color(0xFF1C2B3A)
val GoldAccent        = Color(0xFFFFD700)
val GoldLight         = Color(0xFFFFF9E0)

// ── Background / Surface ───────────────────────────────────
val LightBackground   = Color(0xFFF4F5F7)
val LightSurface      = Color(0xFFFFFFFF)
val LightSurfaceVar   = Color(0xFFEEEFF1)
val LightOnBackground = Color(0xFF0F1923)
val LightOnSurface    = Color(0xFF1A1A2E)
val LightOutline      = Color(0xFFDDDEE0)

/**
 * Each Dark* value below fills the matching slot of DarkColorScheme; for example, DarkSurfaceVar
 * becomes surfaceVariant.
 */
val DarkBackground    = Color(0xFF0A1018)
val DarkSurface       = Color(0xFF111C28)
val DarkSurfaceVar    = Color(0xFF1A2940)
val DarkOnBackground  = Color(0xFFECEFF4)
val DarkOnSurface     = Color(0xFFD8DCE6)
val DarkOutline       = Color(0xFF2A3A50)

// ── Semantic Colors ────────────────────────────────────────
val SuccessGreen      = Color(0xFF2E7D32)
/**
 * Used as the error color in both schemes, always paired with white onError.
 */
val ErrorRed          = Color(0xFFE53935)
val WarningAmber      = Color(0xFFF59E0B)

// ── Gradient Stops ─────────────────────────────────────────
val GradientStart     = Color(0xFF0F1923)
val GradientEnd       = Color(0xFF1C2B3A)
