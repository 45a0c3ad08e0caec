/*
 * Builds the home route's screen content from shared view models, a navigation controller and
 * three quote-sheet states owned by the caller. Each navigation callback given to HomeScreen
 * pushes a route onto the controller's back stack, either a fixed one or one that Routes builds
 * from a product id. The quote callback does not navigate. It hands the caller's states to
 * openQuoteSheet, so the sheet's visibility, category and product live outside this screen.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.HomeScreen
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.ui.viewmodels.HomeViewModel
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel

/**
 * The MutableState fields are shared with whoever constructs this class, so writes made through
 * openQuoteSheet reach that owner.
 */
internal class HomeDestination(
    private val homeVm: HomeViewModel,
    private val cartVm: CartViewModel,
    private val productsVm: ProductsViewModel,
    private val navController: NavHostController,
    private val quoteCategory: MutableState<String>,
    private val quoteProduct: MutableState<String>,
    private val showQuoteSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            onNavigateToProducts = { navController.navigate("products") },
            onNavigateToProductDetail = { id -> navController.navigate(Routes.productDetail(id)) },
            onNavigateToCart = { navController.navigate("cart") },
            onNavigateToGallery = { navController.navigate("gallery") },
            onNavigateToCoupon = { navController.navigate("coupon") },
            onNavigateToWallet = { navController.navigate("wallet") },
            onNavigateToDesignStudio = { navController.navigate("design_studio") },
            onNavigateToStandeeBuilder = { navController.navigate("standee") },
            // Opens the quote sheet with the default category and product
            onShowQuoteSheet = remember { { openQuoteSheet(quoteCategory, quoteProduct, showQuoteSheet) } },
            homeViewModel = homeVm,
            cartViewModel = cartVm,
            productsViewModel = productsVm
        )
    }
}
