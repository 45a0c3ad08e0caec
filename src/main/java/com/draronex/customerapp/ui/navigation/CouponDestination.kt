/*
 * Shows the coupon screen and turns its callbacks into navigation, writing the return route into a
 * state object that the caller passes in and that outlives this destination.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.CouponScreen
import com.draronex.customerapp.ui.viewmodels.CouponViewModel

/**
 * Coupon destination lambda. Before opening login it stores the coupon
 * route in [pendingLoginReturnRoute].
 */
internal class CouponDestination(
    private val couponVm: CouponViewModel,
    private val navController: NavHostController,
    private val pendingLoginReturnRoute: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStack: NavBackStackEntry,
    ) {
        CouponScreen(
            onBack = { navController.popBackStack() },
            onApplied = {
                navController.navigate("home") {
                    // Popping up to home inclusively, then navigating to it, replaces the old home
                    // entry and drops the coupon screen above it, leaving one home on top.
                    popUpTo("home") { inclusive = true }
                }
            },
            onOpenLogin = { _: String ->
                pendingLoginReturnRoute.value = "coupon"
                navController.navigate("login")
            },
            vm = couponVm,
        )
    }
}
