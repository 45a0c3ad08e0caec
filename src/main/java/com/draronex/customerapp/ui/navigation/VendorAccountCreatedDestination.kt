/*
 * Renders the vendor account-created screen; continuing navigates to whatever route
 * vendorPostLoginDestination() returns, replacing this screen on the back stack.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.VendorAccountCreatedScreen

class VendorAccountCreatedDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        VendorAccountCreatedScreen(
            onContinue = {
                navController.navigate(vendorPostLoginDestination()) {
                    // Inclusive popUpTo removes this screen itself, so pressing back from the next
                    // destination cannot return here.
                    popUpTo("vendor_account_created") { inclusive = true }
                }
            }
        )
    }
}
