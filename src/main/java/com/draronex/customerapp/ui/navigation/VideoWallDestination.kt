/*
 * Exposes the video wall screen as a navigation destination whose back action pops the shared nav
 * controller's stack.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.VideoWallScreen

internal class VideoWallDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Scope and back stack entry are ignored; back simply returns to the previous route.
        VideoWallScreen(onBack = { navController.popBackStack() })
    }
}
