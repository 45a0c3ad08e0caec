/*
 * Data for one ad banner: its text lines, a call-to-action label, a list of background colors and
 * a destination string.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.ui.graphics.Color

internal data class AdBanner(
    val tag: String,
    val headline: String,
    val subtext: String,
    val ctaLabel: String,
    val background: List<Color>,
    val destination: String,
)
