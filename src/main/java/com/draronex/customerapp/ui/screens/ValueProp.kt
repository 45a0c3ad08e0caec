/*
 * An immutable group of an icon, a title and a description.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ValueProp(val icon: ImageVector, val title: String, val description: String)
