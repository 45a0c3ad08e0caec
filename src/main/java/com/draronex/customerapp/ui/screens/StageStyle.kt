/*
 * Bundles a foreground color, a text label and an icon into one immutable value.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class StageStyle(val fg: Color, val label: String, val icon: ImageVector)
