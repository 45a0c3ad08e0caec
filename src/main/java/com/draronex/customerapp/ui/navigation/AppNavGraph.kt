/*
 * Builds the app's root Compose shell: one instance of each view model, shared sheet state, and a
 * Scaffold whose bottom bar wraps a NavHost that starts at "splash". The current back-stack route
 * decides whether the bar is shown, which tab set it uses (customer or vendor) and which tab is
 * highlighted. The SessionManager.isVendor flag drives the vendor-only work: polling bids and
 * fines, asking for notification permission, registering the FCM token and showing the fine modal.
 * State holders created here are passed into appNavBuilder, so any destination can open the quote
 * or contact sheets or set a login return route.
 */
package com.draronex.customerapp.ui.navigation

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.outlined.Assignment
import androidx.compose.material.icons.outlined.Brush
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Inventory
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import com.draronex.customerapp.BuildConfig
import com.draronex.customerapp.ui.screens.ContactUsBottomSheet
import com.draronex.customerapp.ui.screens.QuoteBottomSheet
import com.draronex.customerapp.ui.screens.VendorFineResponseModal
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
 * Customer tab set, in bar order; each entry gives label, route, selected icon and unselected
 * icon, and the route string is what a tap navigates to.
 */
private val customerNavItems = listOf(
    BottomNavItem("Home",     "home",              Icons.Filled.Home,          Icons.Outlined.Home),
    BottomNavItem("Products", "products",          Icons.Filled.Category,      Icons.Outlined.Category),
    BottomNavItem("Studio",   "design_studio",     Icons.Filled.Brush,         Icons.Outlined.Brush),
    BottomNavItem("Gallery",  "gallery",           Icons.Filled.PhotoLibrary,  Icons.Outlined.PhotoLibrary),
    BottomNavItem("Profile",  "profile",           Icons.Filled.Person,        Icons.Outlined.Person)
)

/**
 * Vendor tab set; the bar switches to this list only while the current route equals one of these
 * five routes.
 */
private val vendorNavItems = listOf(
    BottomNavItem("Dashboard", "vendor_home",        Icons.Filled.Dashboard,  Icons.Outlined.Dashboard),
    BottomNavItem("Orders",     "vendor_open_orders", Icons.Filled.Assignment, Icons.Outlined.Assignment),
    BottomNavItem("My Bids",    "vendor_my_bids",     Icons.Filled.Gavel,      Icons.Filled.Gavel),
    BottomNavItem("Production", "vendor_production",  Icons.Filled.Inventory,  Icons.Outlined.Inventory),
    BottomNavItem("Payments",   "vendor_payments",    Icons.Filled.Payments,   Icons.Outlined.Payments),
)

// Routes that show the bottom bar (customer and vendor)
private val bottomNavItems = customerNavItems
/**
 * Union of both tab sets' routes; the bar is hidden on any route outside this set, so detail and
 * auth screens show no tabs.
 */
private val bottomNavRoutes = (bottomNavItems + vendorNavItems).map { it.route }.toSet()

/**
 * Reads the terms flag at call time, so a vendor who has not accepted the terms is sent to
 * "vendor_agreement" until SessionManager.vendorTermsAccepted becomes true.
 */
internal fun vendorPostLoginDestination(): String {
    return if (SessionManager.vendorTermsAccepted) "vendor_home" else "vendor_agreement"
}

/**
 * Helper that destinations call to show the shared quote sheet with an optional preselected
 * category and product.
 */
internal fun openQuoteSheet(
    quoteCategory: MutableState<String>,
    quoteProduct: MutableState<String>,
    showQuoteSheet: MutableState<Boolean>,
    category: String = "",
    product: String = ""
) {
    // Category and product are written before the visibility flag, so the sheet sees the new
    // values when it is first composed; the "" defaults clear values left from an earlier opening.
    quoteCategory.value = category
    quoteProduct.value = product
    showQuoteSheet.value = true
}

/**
 * Root composable; the NavHostController must be the one the caller created, because both the tab
 * clicks and the deep-link effect navigate with it.
 */
@Composable
fun AppNavGraph(navController: NavHostController) {
    // viewModel() is called outside the NavHost, so these instances belong to the owner that hosts
    // AppNavGraph and are shared by every destination rather than created per screen.
    val authVm = viewModel<AuthViewModel>()
    val homeVm = viewModel<HomeViewModel>()
    val cartVm = viewModel<CartViewModel>()
    val appointmentVm = viewModel<AppointmentViewModel>()
    val productsVm = viewModel<ProductsViewModel>()
    val vendorAuthVm = viewModel<VendorAuthViewModel>()
    val vendorOrdersVm = viewModel<VendorOrdersViewModel>()
    val vendorPlanUpdateVm = viewModel<VendorPlanUpdateViewModel>()
    val cmsAuthVm = viewModel<CmsAuthViewModel>()
    val cmsBookingVm = viewModel<CmsBookingViewModel>()
    val couponVm = viewModel<CouponViewModel>()
    val cmsOwnerVm = viewModel<CmsOwnerViewModel>()

    // Collecting the back stack as state recomposes this function on each navigation, which keeps
    // the current route, tab set and bar visibility up to date.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // A route outside both sets, such as a vendor detail screen, gives false here, but the bar is
    // hidden there anyway because showBottomBar is also false.
    val isVendorRoute = currentRoute in vendorNavItems.map { it.route }.toSet()
    val activeNavItems = if (isVendorRoute) vendorNavItems else customerNavItems
    val showBottomBar = currentRoute in bottomNavRoutes

    // Quote bottom sheet state — lives here so it works from every screen
    val showQuoteSheet = remember { mutableStateOf(false) }
    // Plain remember keeps these values across recompositions but not across a configuration
    // change that recreates the composition.
    val quoteCategory = remember { mutableStateOf("") }
    val quoteProduct = remember { mutableStateOf("") }
    // Route to return to after login.
    val pendingLoginReturnRoute = remember { mutableStateOf<String?>(null) }

    // Vendor: reload bids every 60 s while a vendor session is active
    LaunchedEffect(SessionManager.isVendor) {
        // The effect restarts whenever the value of SessionManager.isVendor differs between
        // compositions; leaving a vendor session cancels the running loop, and this check stops a
        // new loop from starting.
        if (!SessionManager.isVendor) return@LaunchedEffect
        // The loop ends only through cancellation, which happens when the key changes or
        // AppNavGraph leaves the composition; the first load runs at once and then every 60,000
        // ms.
        while (true) {
            vendorOrdersVm.loadMyBids()
            kotlinx.coroutines.delay(60_000)
        }
    }

    // Request POST_NOTIFICATIONS permission on Android 13+ and register FCM token
    // each time the vendor session starts.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { }
    )
    // Runs once each time the vendor flag turns true, for example after a vendor login.
    LaunchedEffect(SessionManager.isVendor) {
        if (!SessionManager.isVendor) return@LaunchedEffect
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // versions no dialog is launched.
        val needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        if (needsPermission) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // launch() does not wait for the user's answer, so the token is registered whether or not
        // the permission is granted, and the empty onResult ignores the outcome.
        vendorOrdersVm.registerFcmToken()
    }

    // Vendor: poll fines every 60 s while a vendor session is active
    LaunchedEffect(SessionManager.isVendor) {
        // A separate loop from the bid polling with the same cancel rules, so fines are refreshed
        // every 60 s while nextPendingFine can show the modal below.
        if (!SessionManager.isVendor) return@LaunchedEffect
        while (true) {
            vendorOrdersVm.loadFines()
            kotlinx.coroutines.delay(60_000)
        }
    }

    // Navigate to the vendor order detail when a deep link is pending
    LaunchedEffect(PendingDeepLink.vendorOrderId, currentRoute) {
        // Keyed on both the pending id and the route, so a link that arrives during startup waits
        // and is checked again on every route change.
        val orderId = PendingDeepLink.vendorOrderId
        // Example: with an id of 42 and the route "splash", nothing happens; once the route
        // becomes "home", it navigates to Routes.vendorOrderDetail("42"). An id that is zero or
        // negative is neither used nor cleared.
        if (orderId != null && orderId > 0 && currentRoute !in setOf(null, "splash", "onboarding")) {
            navController.navigate(Routes.vendorOrderDetail(orderId.toString()))
            // Cleared after navigating so the same link is not opened again when the route changes
            // to the detail screen.
            PendingDeepLink.vendorOrderId = null
        }
    }

    // The sheet is in the composition only while the flag is true; onDismiss sets it false, which
    // removes the sheet.
    if (showQuoteSheet.value) {
        QuoteBottomSheet(
            category = quoteCategory.value,
            product = quoteProduct.value,
            onDismiss = { showQuoteSheet.value = false },
            viewModel = productsVm
        )
    }

    // Contact Us bottom sheet — state lives at AppNavGraph level and is shared with every screen.
    val showContactSheet = remember { mutableStateOf(false) }
    // Same pattern as the quote sheet: destinations set showContactSheet to true through the
    // holder passed to appNavBuilder.
    if (showContactSheet.value) {
        ContactUsBottomSheet(onDismiss = { showContactSheet.value = false })
    }

    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // Tab content is built once as a lambda so both bar layouts below share the same
                // items, selection rules and click handling.
                val navBarContent: @Composable RowScope.() -> Unit = {
                        val outbidCount = vendorOrdersVm.outbidCount
                        activeNavItems.forEach { item ->
                            val selected = when (item.route) {
                                "home" -> currentRoute == "home"
                                "profile" -> currentRoute == "profile" ||
                                    currentRoute == Routes.LOGIN || currentRoute == Routes.SIGNUP
                                else -> currentRoute == item.route
                            }
                            // The profile tab counts as selected on Routes.LOGIN and Routes.SIGNUP
                            // as well as on "profile"; every other tab is selected only on its own
                            // route.
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    navController.navigate(item.route) {
                                        // Pops back to the root of the active tab set while saving
                                        // the popped stack, so switching tabs does not pile up
                                        // entries; restoreState brings back a tab's saved stack
                                        // when it is selected again.
                                        popUpTo(if (isVendorRoute) "vendor_home" else "home") { saveState = true }
                                        // Tapping the tab that is already current does not push a
                                        // second copy of it.
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = {
                                    if (item.route == "vendor_my_bids" && outbidCount > 0) {
                                        // The badge appears only on the My Bids tab and only when
                                        // outbidCount is above zero, showing the count, for
                                        // example "3".
                                        BadgedBox(badge = {
                                            Badge { Text(outbidCount.toString()) }
                                        }) {
                                            Icon(
                                                if (selected) item.selectedIcon else item.unselectedIcon,
                                                contentDescription = item.label
                                            )
                                        }
                                    } else {
                                        Icon(
                                            if (selected) item.selectedIcon else item.unselectedIcon,
                                            contentDescription = item.label
                                        )
                                    }
                                },
                                label = { Text(item.label) }
                            )
                        }
                    }
                // The vendor bar is also taller, because the version label sits under the tabs.
                if (isVendorRoute) {
                    // Vendor: inset the whole bar (including bg) above system nav, bar left-aligned
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .windowInsetsPadding(WindowInsets.navigationBars)
                    ) {
                        // The outer Column already pads for the system navigation bar, so the
                        // bar's own insets are replaced with a left inset of 0 dp to avoid padding
                        // the bottom twice.
                        NavigationBar(
                            containerColor = Color.White,
                            tonalElevation = 0.dp,
                            windowInsets = WindowInsets(left = 0.dp),
                            content = navBarContent
                        )
                        // Shows the build's version name, for example "v1.4.2" for a VERSION_NAME
                        // of "1.4.2", on a white background that continues the bar's colour.
                        Text(
                            text = "v${BuildConfig.VERSION_NAME}",
                            style = MaterialTheme.typography.labelSmall,
                            color = Color(0xFF9CA3AF),
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White)
                                .padding(bottom = 6.dp)
                        )
                    }
                } else {
                    // Customer: NavigationBar with its default insets
                    NavigationBar(
                        containerColor = Color.White,
                        tonalElevation = 0.dp,
                        content = navBarContent
                    )
                }
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
        // innerPadding from the Scaffold keeps screen content clear of the bottom bar while it is
        // shown; the destinations and their view model wiring come from appNavBuilder.
        NavHost(
            navController = navController,
            startDestination = "splash",
            enterTransition = appNavEnterTransition,
            exitTransition = appNavExitTransition,
            builder = appNavBuilder(
                navController = navController,
                homeVm = homeVm,
                cartVm = cartVm,
                productsVm = productsVm,
                quoteCategory = quoteCategory,
                quoteProduct = quoteProduct,
                showQuoteSheet = showQuoteSheet,
                pendingLoginReturnRoute = pendingLoginReturnRoute,
                authVm = authVm,
                showContactSheet = showContactSheet,
                cmsAuthVm = cmsAuthVm,
                cmsBookingVm = cmsBookingVm,
                cmsOwnerVm = cmsOwnerVm,
                appointmentVm = appointmentVm,
                couponVm = couponVm,
                vendorAuthVm = vendorAuthVm,
                vendorOrdersVm = vendorOrdersVm,
                vendorPlanUpdateVm = vendorPlanUpdateVm
            )
        )
        }
    }

    // Vendor fine alert modal — shown on top of any vendor screen
    val pendingFine = vendorOrdersVm.nextPendingFine
    // Requires a vendor session as well as a pending fine, so a fine still held by the view model
    // after logout shows no modal; the empty onSubmitted leaves it to vendorOrdersVm to move
    // nextPendingFine on to the next fine.
    if (SessionManager.isVendor && pendingFine != null) {
        VendorFineResponseModal(
            fine = pendingFine,
            viewModel = vendorOrdersVm,
            onSubmitted = { }
        )
    }
}
