package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

class AppNavGraphAppNavGraphClosure8x1x3x4x1(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
