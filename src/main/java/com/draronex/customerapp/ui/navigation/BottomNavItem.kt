/*
 * Data for one bottom navigation entry: a label and route, with separate icons for the selected
 * and unselected states.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val label: String,
    val route: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
