/*
 * Builds the product detail screen from the productId navigation argument and looks the product up
 * in the products view model. It then routes the screen's follow-ups: back goes through
 * ProductDetailBackAction, an added item opens the cart, and a quote request passes category and
 * name to openQuoteSheet along with three shared states.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.ProductDetailScreen
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel

/** Product detail destination lambda — receives product args and routes follow-ups. */
@Suppress("LongParameterList")
internal class ProductDetailDestination(
    private val productsVm: ProductsViewModel,
    private val cartVm: CartViewModel,
    private val navController: NavHostController,
    private val quoteCategory: MutableState<String>,
    private val quoteProduct: MutableState<String>,
    private val showQuoteSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStack: NavBackStackEntry,
    ) {
        // A missing argument becomes an empty key, and that key still goes to both productByKey
        // and the screen.
        val productId = backStack.arguments?.getString("productId") ?: ""
        val product = productsVm.productByKey(productId)
        val onBack = ProductDetailBackAction(navController)
        ProductDetailScreen(
            productId = productId,
            onBack = onBack,
            onAddedToCart = { navController.navigate("cart") },
            onRequestQuote = remember(product) {
                {
                    // This lambda is remembered with product as its key, so it is rebuilt when the
                    // lookup result changes. A null product sends an empty category and an empty
                    // name.
                    openQuoteSheet(
                        quoteCategory, quoteProduct, showQuoteSheet,
                        product?.category ?: "",
                        product?.name ?: "",
                    )
                }
            },
            cartVm = cartVm,
            productsVm = productsVm,
        )
    }
}
