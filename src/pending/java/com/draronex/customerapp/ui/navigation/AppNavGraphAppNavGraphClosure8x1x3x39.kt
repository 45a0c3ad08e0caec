package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.VendorAgreementScreen
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel

class AppNavGraphAppNavGraphClosure8x1x3x39(
    private val vendorAuthVm: VendorAuthViewModel,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        VendorAgreementScreen(
            onAccepted = {
                navController.navigate("vendor_home") {
                    popUpTo("vendor_agreement") { inclusive = true }
                }
            },
            viewModel = vendorAuthVm
        )
    }
}
