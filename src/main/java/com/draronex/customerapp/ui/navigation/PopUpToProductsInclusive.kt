/*
 * Pops entries up to and including the products route, so pressing back skips past products.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

object PopUpToProductsInclusive : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("products") { inclusive = true }
    }
}
