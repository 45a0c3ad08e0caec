/*
 * Reads the phone number and new-vendor flag from the back-stack entry's arguments and passes them
 * to the OTP screen with the shared VendorAuthViewModel. On success, new vendors go to
 * vendor_account_created and returning vendors go to vendorPostLoginDestination().
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.VendorOtpScreen
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel

class VendorOtpVerifyDestination(
    private val vendorAuthVm: VendorAuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStack: NavBackStackEntry
    ) {
        // A missing argument bundle or missing key both fall back to an empty phone string.
        val phone = backStack.arguments?.getString("phone") ?: ""
        // A null bundle gives false through the elvis; a missing key also reads as false, so the
        // vendor is treated as returning.
        val isNewVendor = backStack.arguments?.getBoolean("isNew") ?: false
        // On success, popUpTo("login") inclusive removes login and every entry above it before the
        // chosen destination is pushed.
        VendorOtpScreen(
            phone = phone,
            onBack = VendorOtpVerifyBackAction(navController),
            onSuccess = {
                // New vendors see the account-created screen first
                val destination = if (isNewVendor) "vendor_account_created" else vendorPostLoginDestination()
                navController.navigate(destination) { popUpTo("login") { inclusive = true } }
            },
            viewModel = vendorAuthVm
        )
    }
}
