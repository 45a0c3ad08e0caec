/*
 * Pairs a display label with the Color used to show it.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.ui.graphics.Color

internal data class FineStatusStyle(val label: String, val color: Color)
