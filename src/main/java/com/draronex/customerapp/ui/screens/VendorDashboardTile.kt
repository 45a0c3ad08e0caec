/*
 * Holds the display data and click callback for one dashboard tile; badgeCount defaults to zero
 * when it is omitted.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class VendorDashboardTile(
    val title:        String,
    val subtitle:     String,
    val icon:         ImageVector,
    val accentColor:  Color,
    val badgeCount:   Int = 0,
    val onClick:      () -> Unit
)
