package com.draronex.customerapp.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.draronex.customerapp.ui.screens.DefectSystemScreen
import com.draronex.customerapp.ui.screens.DesignStudioScreen
import com.draronex.customerapp.ui.screens.GalleryScreen
import com.draronex.customerapp.ui.screens.LoginScreen
import com.draronex.customerapp.ui.screens.OnboardingScreen
import com.draronex.customerapp.ui.screens.OtpVerifyScreen
import com.draronex.customerapp.ui.screens.PrivacyPolicyScreen
import com.draronex.customerapp.ui.screens.ReferEarnScreen
import com.draronex.customerapp.ui.screens.SignupScreen
import com.draronex.customerapp.ui.screens.ProductsScreen
import com.draronex.customerapp.ui.screens.SplashScreen
import com.draronex.customerapp.ui.screens.WalletScreen
import com.draronex.customerapp.ui.viewmodels.AppointmentViewModel
import com.draronex.customerapp.ui.viewmodels.AuthViewModel
import com.draronex.customerapp.ui.viewmodels.CartViewModel
import com.draronex.customerapp.ui.viewmodels.CmsAuthViewModel
import com.draronex.customerapp.ui.viewmodels.CmsBookingViewModel
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel
import com.draronex.customerapp.ui.viewmodels.CouponViewModel
import com.draronex.customerapp.ui.viewmodels.HomeViewModel
import com.draronex.customerapp.ui.viewmodels.ProductsViewModel
import com.draronex.customerapp.ui.viewmodels.VendorAuthViewModel
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel
import com.draronex.customerapp.utils.SessionManager

internal val appNavEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    { fadeIn(tween(220)) }

internal val appNavExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
    { fadeOut(tween(180)) }

/** Every destination of the app, with the view models and shared state that AppNavGraph hands on. */
internal fun appNavBuilder(
    navController: NavHostController,
    homeVm: HomeViewModel,
    cartVm: CartViewModel,
    productsVm: ProductsViewModel,
    quoteCategory: MutableState<String>,
    quoteProduct: MutableState<String>,
    showQuoteSheet: MutableState<Boolean>,
    pendingLoginReturnRoute: MutableState<String?>,
    authVm: AuthViewModel,
    showContactSheet: MutableState<Boolean>,
    cmsAuthVm: CmsAuthViewModel,
    cmsBookingVm: CmsBookingViewModel,
    cmsOwnerVm: CmsOwnerViewModel,
    appointmentVm: AppointmentViewModel,
    couponVm: CouponViewModel,
    vendorAuthVm: VendorAuthViewModel,
    vendorOrdersVm: VendorOrdersViewModel,
    vendorPlanUpdateVm: VendorPlanUpdateViewModel,
): NavGraphBuilder.() -> Unit = {
    composable(Routes.SPLASH) {
        SplashScreen(onFinished = { onboarded, loggedIn ->
            val next = when {
                !onboarded -> Routes.ONBOARDING
                loggedIn && SessionManager.isVendor -> vendorPostLoginDestination()
                else -> Routes.HOME
            }
            navController.navigate(next) { popUpTo(Routes.SPLASH) { inclusive = true } }
        })
    }
    composable(Routes.ONBOARDING) {
        OnboardingScreen(onFinished = {
            SessionManager.setOnboarded()
            navController.navigate(Routes.HOME) { popUpTo(Routes.ONBOARDING) { inclusive = true } }
        })
    }
    composable(Routes.HOME) {
        AppNavGraphAppNavGraphClosure8x1x3x3(
            homeVm, cartVm, productsVm, navController, quoteCategory, quoteProduct, showQuoteSheet,
        )(this, it)
    }

    // Customer account
    composable(Routes.PROFILE) {
        AppNavGraphAppNavGraphClosure8x1x3x7(
            authVm, navController, quoteCategory, quoteProduct, showQuoteSheet, showContactSheet,
        )(this, it)
    }
    composable(Routes.LOGIN) {
        LoginScreen(
            onBack = AppNavGraphAppNavGraphClosure8x1x3x31x1(navController),
            onOtpSent = AppNavGraphAppNavGraphClosure8x1x3x31x2(navController),
            onVerified = AppNavGraphAppNavGraphClosure8x1x3x31x3(navController, pendingLoginReturnRoute),
            authVm = authVm,
            vendorAuthVm = vendorAuthVm,
        )
    }
    composable(Routes.OTP_VERIFY) { entry ->
        OtpVerifyScreen(
            phone = entry.arguments?.getString("phone").orEmpty(),
            onBack = { navController.popBackStack() },
            onVerified = { AppNavGraphAppNavGraphClosure8x1x3x31x3(navController, pendingLoginReturnRoute)(false) },
            authVm = authVm,
        )
    }
    composable(Routes.SIGNUP) {
        SignupScreen(
            onBack = { navController.popBackStack() },
            onSignedUp = { navController.navigate(Routes.HOME) { popUpTo(Routes.SIGNUP) { inclusive = true } } },
            authVm = authVm,
        )
    }
    composable(Routes.ABOUT) { AppNavGraphAppNavGraphClosure8x1x3x9(navController)(this, it) }
    composable(Routes.PRIVACY_POLICY) { PrivacyPolicyScreen(onBack = { navController.popBackStack() }) }
    composable(Routes.REFER_EARN) { ReferEarnScreen(onBack = { navController.popBackStack() }) }

    // Shop
    composable(Routes.PRODUCTS) {
        ProductsScreen(
            onBack = AppNavGraphAppNavGraphClosure8x1x3x4x1(navController),
            onProductClick = AppNavGraphAppNavGraphClosure8x1x3x4x2(navController),
            onOpenCart = { navController.navigate(Routes.CART, AppNavGraphAppNavGraphClosure8x1x3x4x3x1) },
            viewModel = productsVm,
        )
    }
    composable(Routes.PRODUCT_DETAIL) {
        AppNavGraphAppNavGraphClosure8x1x3x26(
            productsVm, cartVm, navController, quoteCategory, quoteProduct, showQuoteSheet,
        )(this, it)
    }
    composable(Routes.CART) { AppNavGraphAppNavGraphClosure8x1x3x27(cartVm, navController)(this, it) }
    composable(Routes.ORDERS) { AppNavGraphAppNavGraphClosure8x1x3x30(navController)(this, it) }
    composable(Routes.WALLET) { WalletScreen(onBack = { navController.popBackStack() }) }
    composable(Routes.GALLERY) { GalleryScreen(onBack = { navController.popBackStack() }, homeVm = homeVm) }
    composable(Routes.DESIGN_STUDIO) { DesignStudioScreen(onBack = { navController.popBackStack() }) }

    // Quotes, appointments, coupon

    // Vendor

    // Vendor production

    // Video walls, buyer

    // Video walls, owner

    // Defect system
    composable(Routes.DEFECT_SYSTEM) { DefectSystemScreen(onBack = { navController.popBackStack() }) }
}
