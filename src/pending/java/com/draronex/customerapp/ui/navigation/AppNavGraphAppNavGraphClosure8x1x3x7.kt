package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.ProfileScreen
import com.draronex.customerapp.ui.viewmodels.AuthViewModel

internal class AppNavGraphAppNavGraphClosure8x1x3x7(
    private val authVm: AuthViewModel,
    private val navController: NavHostController,
    private val quoteCategory: MutableState<String>,
    private val quoteProduct: MutableState<String>,
    private val showQuoteSheet: MutableState<Boolean>,
    private val showContactSheet: MutableState<Boolean>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileScreen(
            onOpenLogin = { navController.navigate("login", AppNavGraphAppNavGraphClosure8x1x3x7x1x1) },
            onOpenOrders = { navController.navigate("orders") },
            // The sheet callbacks only touch remembered state, so they are created once.
            onOpenRequestQuote = remember {
                { openQuoteSheet(quoteCategory, quoteProduct, showQuoteSheet) }
            },
            onOpenStandees = { navController.navigate("standee") },
            onOpenDefectSystem = { navController.navigate("defect_system") },
            onOpenReferEarn = { navController.navigate("refer_earn") },
            onOpenAppointment = { navController.navigate("appointment") },
            onOpenVideoWall = { navController.navigate("video_wall") },
            onOpenCmsHub = { navController.navigate("cms_hub") },
            onOpenAbout = { navController.navigate("about") },
            onOpenContact = remember {
                { showContactSheet.value = true }
            },
            onOpenPrivacyPolicy = { navController.navigate("privacy_policy") },
            viewModel = authVm,
        )
    }
}
