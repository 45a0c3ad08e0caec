/*
 * Back callback that pops one entry; popBackStack's success flag is ignored.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavHostController

class ProductsBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
