/*
 * Shows the vendor agreement screen, backed by the shared VendorAuthViewModel; accepting navigates
 * to the vendor_home route and drops the agreement from history.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.VendorAgreementScreen
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel

class VendorAgreementDestination(
    private val vendorAuthVm: VendorAuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        VendorAgreementScreen(
            onAccept = {
                navController.navigate("vendor_home") {
                    // Inclusive pop removes the vendor_agreement entry too, so back from
                    // vendor_home skips the agreement instead of showing it again.
                    popUpTo("vendor_agreement") { inclusive = true }
                }
            },
            vm = vendorAuthVm
        )
    }
}
