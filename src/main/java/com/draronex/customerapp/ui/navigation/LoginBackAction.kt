/*
 * A back callback that pops the controller's top back-stack entry, usable wherever a plain () ->
 * Unit is expected.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

internal class LoginBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
