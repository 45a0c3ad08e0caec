/*
 * Binds the profile screen's menu callbacks to app routes or to sheet state shared with the
 * caller. Most callbacks push a route string onto the nav controller. The quote and contact
 * entries instead change MutableState objects passed in from outside, so whatever reads those
 * states decides when the sheets appear.
 */
package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.draronex.customerapp.ui.screens.ProfileScreen
import com.draronex.customerapp.ui.viewmodels.AuthViewModel

internal class ProfileDestination(
    private val authVm: AuthViewModel,
    private val navController: NavHostController,
    private val quoteCategory: MutableState<String>,
    private val quoteProduct: MutableState<String>,
    private val showQuoteSheet: MutableState<Boolean>,
    private val showContactSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileScreen(
            onNavigateToLogin = { navController.navigate("login", LaunchSingleTopOptions) },
            onNavigateToOrders = { navController.navigate("orders") },
            // The sheet callbacks only touch remembered state, so they are created once.
            onNavigateToQuote = remember {
                { openQuoteSheet(quoteCategory, quoteProduct, showQuoteSheet) }
            },
            onNavigateToStandee = { navController.navigate("standee") },
            onNavigateToDefectSystem = { navController.navigate("defect_system") },
            onNavigateToReferEarn = { navController.navigate("refer_earn") },
            onNavigateToAppointment = { navController.navigate("appointment") },
            onNavigateToVideoWall = { navController.navigate("video_wall") },
            onNavigateToCmsHub = { navController.navigate("cms_hub") },
            onNavigateToAbout = { navController.navigate("about") },
            onNavigateToContactUs = remember {
                { showContactSheet.value = true }
            },
            onNavigateToPrivacyPolicy = { navController.navigate("privacy_policy") },
            authVm = authVm,
        )
    }
}
