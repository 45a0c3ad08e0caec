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
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.draronex.customerapp.ui.screens.AppointmentScreen
import com.draronex.customerapp.ui.screens.CmsBookingScreen
import com.draronex.customerapp.ui.screens.CmsHubScreen
import com.draronex.customerapp.ui.screens.CmsMyBookingsScreen
import com.draronex.customerapp.ui.screens.CmsOwnerHomeScreen
import com.draronex.customerapp.ui.screens.CmsOwnerWallEditScreen
import com.draronex.customerapp.ui.screens.CmsSignupScreen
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
import com.draronex.customerapp.ui.screens.VendorFinesScreen
import com.draronex.customerapp.ui.screens.VendorHomeScreen
import com.draronex.customerapp.ui.screens.VendorMyBidsScreen
import com.draronex.customerapp.ui.screens.VendorOpenOrdersScreen
import com.draronex.customerapp.ui.screens.VendorOrderDetailScreen
import com.draronex.customerapp.ui.screens.VendorPaymentsScreen
import com.draronex.customerapp.ui.screens.VendorPlaceBidScreen
import com.draronex.customerapp.ui.screens.VendorPlanEditScreen
import com.draronex.customerapp.ui.screens.VendorPlanScreen
import com.draronex.customerapp.ui.screens.VendorUpdateScreen
import com.draronex.customerapp.ui.screens.VendorWonOrdersScreen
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

/**
 * The enter fade is 220 ms, 40 ms longer than the exit fade, so the outgoing screen is gone before
 * the incoming one fully appears.
 */
internal val appNavEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
    { fadeIn(tween(220)) }

/**
 * The 180 ms exit fade pairs with the enter fade above.
 */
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
        // Splash is popped inclusively on every path, so it never stays on the back stack.
        SplashScreen(onFinished = { onboarded, loggedIn ->
            val next = when {
                // Onboarding comes first: a user who has not finished it goes there even with a
                // saved session.
                !onboarded -> Routes.ONBOARDING
                // Only a logged-in vendor skips home; a logged-in customer and a guest both land
                // on HOME.
                loggedIn && SessionManager.isVendor -> vendorPostLoginDestination()
                else -> Routes.HOME
            }
            navController.navigate(next) { popUpTo(Routes.SPLASH) { inclusive = true } }
        })
    }
    composable(Routes.ONBOARDING) {
        // Onboarding is marked done before navigating, so the next splash no longer sends the user
        // here. The onboarding entry is also removed from the stack.
        OnboardingScreen(onFinished = {
            SessionManager.setOnboarded()
            navController.navigate(Routes.HOME) { popUpTo(Routes.ONBOARDING) { inclusive = true } }
        })
    }
    composable(Routes.HOME) {
        // Inside composable, this is the AnimatedContentScope and it is the back-stack entry; the
        // destination classes take both.
        HomeDestination(
            homeVm, cartVm, productsVm, navController, quoteCategory, quoteProduct, showQuoteSheet,
        )(this, it)
    }

    // Customer account
    composable(Routes.PROFILE) {
        // Profile receives the quote and contact sheet flags because it opens those sheets through
        // shared state, not by navigating.
        ProfileDestination(
            authVm, navController, quoteCategory, quoteProduct, showQuoteSheet, showContactSheet,
        )(this, it)
    }
    composable(Routes.LOGIN) {
        // onOtpSent picks the customer or vendor verify route. onVerified receives whether the
        // user is a vendor and routes accordingly.
        LoginScreen(
            onBack = LoginBackAction(navController),
            onOtpSent = OpenOtpVerify(navController),
            onVerified = NavigateAfterLogin(navController, pendingLoginReturnRoute),
            authVm = authVm,
            vendorAuthVm = vendorAuthVm,
        )
    }
    composable(Routes.OTP_VERIFY) { entry ->
        OtpVerifyScreen(
            phone = entry.arguments?.getString("phone").orEmpty(),
            onBack = { navController.popBackStack() },
            onVerified = { NavigateAfterLogin(navController, pendingLoginReturnRoute)(false) },
            authVm = authVm,
        )
    }
    composable(Routes.SIGNUP) {
        // Home replaces signup, so Back from home does not return to the finished form.
        SignupScreen(
            onBack = { navController.popBackStack() },
            onSignedUp = { navController.navigate(Routes.HOME) { popUpTo(Routes.SIGNUP) { inclusive = true } } },
            authVm = authVm,
        )
    }
    composable(Routes.ABOUT) { AboutDestination(navController)(this, it) }
    composable(Routes.PRIVACY_POLICY) { PrivacyPolicyScreen(onBack = { navController.popBackStack() }) }
    composable(Routes.REFER_EARN) { ReferEarnScreen(onBack = { navController.popBackStack() }) }

    // Shop
    composable(Routes.PRODUCTS) {
        // Opening the cart pops products inclusively, so Back from the cart skips the product
        // list.
        ProductsScreen(
            onBack = ProductsBackAction(navController),
            onProductClick = OpenProductDetail(navController),
            onOpenCart = { navController.navigate(Routes.CART, PopUpToProductsInclusive) },
            viewModel = productsVm,
        )
    }
    composable(Routes.PRODUCT_DETAIL) {
        // Detail reads its own productId argument. Its quote state is the same state home and
        // profile use.
        ProductDetailDestination(
            productsVm, cartVm, navController, quoteCategory, quoteProduct, showQuoteSheet,
        )(this, it)
    }
    composable(Routes.CART) { CartDestination(cartVm, navController)(this, it) }
    composable(Routes.ORDERS) { OrdersDestination(navController)(this, it) }
    composable(Routes.WALLET) { WalletScreen(onBack = { navController.popBackStack() }) }
    composable(Routes.GALLERY) { GalleryScreen(onBack = { navController.popBackStack() }, homeVm = homeVm) }
    composable(Routes.DESIGN_STUDIO) { DesignStudioScreen(onBack = { navController.popBackStack() }) }

    // Quotes, appointments, coupon
    composable(Routes.QUOTE) { QuoteDestination(navController)(this, it) }
    composable(Routes.APPOINTMENT) {
        // Appointment is given the same ProductsViewModel instance as the shop screens.
        AppointmentScreen(onBack = { navController.popBackStack() }, vm = appointmentVm, productsVm = productsVm)
    }
    composable(Routes.COUPON) {
        // Coupon can open login, so it gets the pending return route to come back to.
        CouponDestination(couponVm, navController, pendingLoginReturnRoute)(this, it)
    }

    // Vendor
    composable(Routes.VENDOR_OTP_VERIFY, arguments = listOf(navArgument("isNew") { type = NavType.BoolType })) {
        // isNew is declared BoolType so the argument is parsed as a Boolean.
        VendorOtpVerifyDestination(vendorAuthVm, navController)(this, it)
    }
    composable(Routes.VENDOR_ACCOUNT_CREATED) { VendorAccountCreatedDestination(navController)(this, it) }
    composable(Routes.VENDOR_AGREEMENT) { VendorAgreementDestination(vendorAuthVm, navController)(this, it) }
    composable(Routes.VENDOR_HOME) { VendorHomeScreen(vm = vendorOrdersVm, onNavigate = { navController.navigate(it) }) }
    composable(Routes.VENDOR_OPEN_ORDERS) {
        // Order ids are Ints turned into strings only to build the route; the IntType argument on
        // the detail route parses them back.
        VendorOpenOrdersScreen(
            onBack = { navController.popBackStack() },
            onOrderSelected = { navController.navigate(Routes.vendorOrderDetail(it.toString())) },
            vm = vendorOrdersVm,
        )
    }
    composable(Routes.VENDOR_ORDER_DETAIL, arguments = listOf(navArgument("orderId") { type = NavType.IntType })) {
        // A missing orderId falls back to 0.
        VendorOrderDetailScreen(
            orderId = it.arguments?.getInt("orderId") ?: 0,
            onBack = { navController.popBackStack() },
            onPlaceBid = { id -> navController.navigate(Routes.vendorPlaceBid(id.toString())) },
            vm = vendorOrdersVm,
        )
    }
    composable(Routes.VENDOR_PLACE_BID, arguments = listOf(navArgument("orderId") { type = NavType.IntType })) {
        // A placed bid pops the same single entry as Back.
        VendorPlaceBidScreen(
            orderId = it.arguments?.getInt("orderId") ?: 0,
            onBack = { navController.popBackStack() },
            onBidPlaced = { navController.popBackStack() },
            vm = vendorOrdersVm,
        )
    }
    composable(Routes.VENDOR_MY_BIDS) {
        // A bid opens the same order detail route as an open order does.
        VendorMyBidsScreen(
            onBack = { navController.popBackStack() },
            onOrderSelected = { navController.navigate(Routes.vendorOrderDetail(it.toString())) },
            vm = vendorOrdersVm,
        )
    }
    composable(Routes.VENDOR_PAYMENTS) { VendorPaymentsScreen(onBack = { navController.popBackStack() }, vm = vendorOrdersVm) }
    composable(Routes.VENDOR_FINES) { VendorFinesScreen(onBack = { navController.popBackStack() }, vm = vendorOrdersVm) }

    // Vendor production
    listOf(Routes.VENDOR_WON_ORDERS to "Won Orders", Routes.VENDOR_PRODUCTION to "Production").forEach { (route, title) ->
        composable(route) {
            // Won orders and production share this screen and its view models; only the title
            // tells them apart. onEditPlan drops its third argument.
            VendorWonOrdersScreen(
                onBack = { navController.popBackStack() },
                onViewOrder = { navController.navigate(Routes.vendorOrderDetail(it.toString())) },
                onOpenPlan = { o, b -> navController.navigate(Routes.vendorPlan(o.toString(), b)) },
                onOpenUpdate = { o, b -> navController.navigate(Routes.vendorUpdate(o.toString(), b)) },
                onEditPlan = { o, b, _ -> navController.navigate(Routes.vendorPlanEdit(o.toString(), b)) },
                vm = vendorOrdersVm,
                planVm = vendorPlanUpdateVm,
                title = title,
            )
        }
    }
    val boardArgs = listOf(navArgument("orderId") { type = NavType.IntType }, navArgument("boardId") { type = NavType.StringType })
    composable(Routes.VENDOR_PLAN_EDIT, arguments = boardArgs) {
        // orderId and boardId are passed by position; missing values become 0 and "".
        VendorPlanEditScreen(
            it.arguments?.getInt("orderId") ?: 0, it.arguments?.getString("boardId").orEmpty(),
            onBack = { navController.popBackStack() }, vm = vendorPlanUpdateVm,
        )
    }
    composable(Routes.VENDOR_PLAN, arguments = boardArgs) {
        // Same arguments and fallbacks as plan edit. All three board screens share
        // vendorPlanUpdateVm.
        VendorPlanScreen(
            it.arguments?.getInt("orderId") ?: 0, it.arguments?.getString("boardId").orEmpty(),
            onBack = { navController.popBackStack() }, vm = vendorPlanUpdateVm,
        )
    }
    composable(Routes.VENDOR_UPDATE, arguments = boardArgs) {
        // Same arguments and fallbacks as plan edit.
        VendorUpdateScreen(
            it.arguments?.getInt("orderId") ?: 0, it.arguments?.getString("boardId").orEmpty(),
            onBack = { navController.popBackStack() }, vm = vendorPlanUpdateVm,
        )
    }

    // Video walls, buyer
    composable(Routes.CMS_HUB) {
        // onLogin records CMS_HUB before opening login, so NavigateAfterLogin brings a customer
        // back here.
        CmsHubScreen(
            vm = cmsAuthVm,
            onBack = { navController.popBackStack() },
            onOwnerHome = { navController.navigate(Routes.CMS_OWNER_HOME) },
            onBook = { navController.navigate(Routes.CMS_BOOK) },
            onSignup = { role -> navController.navigate(Routes.cmsSignup(role)) },
            onLogin = {
                pendingLoginReturnRoute.value = Routes.CMS_HUB
                navController.navigate(Routes.LOGIN)
            },
            onMyBookings = { navController.navigate(Routes.CMS_MY_BOOKINGS) },
        )
    }
    composable(Routes.CMS_SIGNUP) { entry ->
        CmsSignupScreen(
            role = entry.arguments?.getString("role").orEmpty(),
            vm = cmsAuthVm,
            onDone = { role ->
                navController.navigate(if (role == "owner") Routes.CMS_OWNER_HOME else Routes.CMS_BOOK) { popUpTo(Routes.CMS_HUB) }
            },
            onBack = { navController.popBackStack() },
        )
    }
    composable(Routes.CMS_BOOK) { CmsBookingScreen(bookingVm = cmsBookingVm, onBack = { navController.popBackStack() }) }
    composable(Routes.CMS_MY_BOOKINGS) { CmsMyBookingsScreen(bookingVm = cmsBookingVm, onBack = { navController.popBackStack() }) }
    composable(Routes.STANDEE) { CmsMyBookingsScreen(bookingVm = cmsBookingVm, onBack = { navController.popBackStack() }) }
    composable(Routes.VIDEO_WALL) { VideoWallDestination(navController)(this, it) }

    // Video walls, owner
    composable(Routes.CMS_OWNER_HOME) {
        // Adding a wall passes the literal "new" as wallId; editing passes the wall's id.
        CmsOwnerHomeScreen(
            ownerVm = cmsOwnerVm,
            onAddWall = { navController.navigate(Routes.cmsOwnerWallEdit("new")) },
            onEditWall = { navController.navigate(Routes.cmsOwnerWallEdit(it)) },
            onBack = { navController.popBackStack() },
        )
    }
    composable(Routes.CMS_OWNER_WALL_EDIT) { entry ->
        CmsOwnerWallEditScreen(entry.arguments?.getString("wallId").orEmpty(), { navController.popBackStack() }, cmsOwnerVm)
    }

    // Defect system
    composable(Routes.DEFECT_SYSTEM) { DefectSystemScreen(onBack = { navController.popBackStack() }) }
}
