/*
 * Renders the cart screen for a navigation entry and turns its callbacks into navigation: back
 * pops one entry, and a successful order opens the orders route.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.CartScreen
import com.draronex.customerapp.ui.viewmodels.CartViewModel

internal class CartDestination(
    private val cartVm: CartViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStack: NavBackStackEntry,
    ) {
        CartScreen(
            onBack = { navController.popBackStack() },
            onOrderSuccess = {
                navController.navigate("orders") {
                    // Inclusive popUpTo removes cart and everything above it, so pressing back
                    // from orders does not return to the cart.
                    popUpTo("cart") { inclusive = true }
                }
            },
            vm = cartVm,
        )
    }
}
