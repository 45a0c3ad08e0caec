/*
 * Partners go to the vendor OTP route, which carries the new-account flag. Everyone else goes to
 * the plain OTP route, which drops isNewAccount.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

internal class OpenOtpVerify(
    private val navController: NavHostController
) : (String, Boolean, Boolean) -> Unit {
    override fun invoke(phone: String, wantsToPartner: Boolean, isNewAccount: Boolean) {
        if (wantsToPartner) {
            navController.navigate(Routes.vendorOtpVerify(phone, isNewAccount))
        } else {
            navController.navigate(Routes.otpVerify(phone))
        }
    }
}
