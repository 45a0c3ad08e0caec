/*
 * Wraps the about screen as a navigation destination whose back action pops the shared nav
 * controller.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.AboutScreen

internal class AboutDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Scope and back stack entry go unused; popping returns to whichever route opened this
        // one.
        AboutScreen(onBack = { navController.popBackStack() })
    }
}
