package com.draronex.customerapp.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/** After login (or the customer OTP): a vendor goes to the vendor side; a customer back to the route that asked for login, else home. */
internal class NavigateAfterLogin(
    private val navController: NavHostController,
    private val pendingLoginReturnRoute: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(isVendor: Boolean) {
        if (isVendor) {
            // The vendor path leaves pendingLoginReturnRoute untouched and removes login from the
            // stack.
            navController.navigate(vendorPostLoginDestination(), PopUpToLoginInclusive)
            return
        }
        // The route is read and then cleared, so a later login with no requester lands on home.
        val route = pendingLoginReturnRoute.value ?: "home"
        pendingLoginReturnRoute.value = null
        // Pop the old copy of the route together with login; if it is not on the stack, pop login only
        val onStack = runCatching { navController.getBackStackEntry(route) }.isSuccess
        // Example: with home, coupon and login on the stack, coupon is popped along with login,
        // then pushed fresh on top of home.
        navController.navigate(route) { popUpTo(if (onStack) route else "login") { inclusive = true } }
    }
}
