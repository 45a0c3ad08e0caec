/*
 * Product-id callback that pushes the detail route from Routes.productDetail onto navController's
 * back stack.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

class OpenProductDetail(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(productId: String) {
        navController.navigate(Routes.productDetail(productId))
    }
}
