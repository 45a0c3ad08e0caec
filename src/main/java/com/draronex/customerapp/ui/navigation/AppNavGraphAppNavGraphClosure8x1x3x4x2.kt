package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

class AppNavGraphAppNavGraphClosure8x1x3x4x2(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(productId: String) {
        navController.navigate(Routes.productDetail(productId))
    }
}
