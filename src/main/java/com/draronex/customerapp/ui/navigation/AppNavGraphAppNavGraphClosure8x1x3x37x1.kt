package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

internal class AppNavGraphAppNavGraphClosure8x1x3x37x1(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
