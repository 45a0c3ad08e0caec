/*
 * Shows QuoteScreen for the quote route, with its back action bound to the shared navigation
 * controller.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.QuoteScreen

internal class QuoteDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new instance is built on every recomposition, unlike the remembered quote callback on
        // the home screen.
        QuoteScreen(
            onBack = QuoteBackAction(navController),
        )
    }
}
