/*
 * Shows a vendor's won orders from state held in VendorOrdersViewModel, choosing one of four views
 * from its loading flag, error text and order list. On first composition it asks the view model to
 * load won orders and payments, and the Retry button and the app-bar refresh repeat that same pair
 * of calls through reloadWonOrders. The refresh also calls the plan view model's board plan status
 * load for each order in the list. The navigation callbacks go straight to WonOrdersListContent,
 * which builds the list rows.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

// Won-orders screen with its app bar and loading, error, empty and list states.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorWonOrdersScreen(
    onBack: () -> Unit,
    onViewOrder: (Int) -> Unit,
    onOpenPlan: (Int, String) -> Unit,
    onOpenUpdate: (Int, String) -> Unit,
    onEditPlan: (Int, String, String) -> Unit = { _, _, _ -> },
    vm: VendorOrdersViewModel,
    planVm: VendorPlanUpdateViewModel,
    title: String = "Won Orders",
) {
    // Keyed on Unit, so these loads start once when the screen enters composition and are not
    // repeated on recomposition. Leaving the screen and coming back starts them again.
    LaunchedEffect(Unit) {
        vm.loadWonOrders()
        vm.loadPayments()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { WonOrdersTitle(title) },
                navigationIcon = { WonOrdersBackButton(onBack) },
                actions = { WonOrdersRefreshButton(vm, planVm) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = lightBackground
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The branch order sets priority: loading beats an error, and an error beats an empty
            // list. For example, with isWonOrdersLoading true and a non-blank error, only the
            // spinner shows.
            when {
                vm.isWonOrdersLoading -> CircularProgressIndicator(
                    color = orangePrimary,
                    modifier = Modifier.align(Alignment.Center)
                )
                // isNotBlank treats an error made only of whitespace as no error, so the check
                // falls through to the empty or list branches.
                vm.wonOrdersError.isNotBlank() -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        vm.wonOrdersError,
                        style = MaterialTheme.typography.bodyMedium.copy(color = errorRed)
                    )
                    // Retry goes through reloadWonOrders, so payments are reloaded along with
                    // orders, the same as on the first load.
                    Button(
                        onClick = { reloadWonOrders(vm) },
                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                    ) {
                        Text("Retry", color = Color.White)
                    }
                }
                // Reached only when not loading and the error is blank, so an empty list during a
                // failed load shows the error instead of this message.
                vm.wonOrders.isEmpty() -> Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        "No won orders yet",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                            color = lightOnBackground
                        )
                    )
                    Text(
                        "If nobody outbids you before the 4-hour bidding window closes, the order lands here.",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = lightOnBackground.copy(alpha = 0.5f)
                        )
                    )
                }
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = WonOrdersListContent(vm, planVm, onViewOrder, onOpenPlan, onOpenUpdate, onEditPlan)
                )
            }
        }
    }
}

@Composable
internal fun WonOrdersTitle(title: String) {
    Text(title, fontWeight = FontWeight.Bold, color = Color.White)
}

@Composable
internal fun WonOrdersBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

@Composable
internal fun WonOrdersRefreshButton(vm: VendorOrdersViewModel, planVm: VendorPlanUpdateViewModel) {
    // reloadWonOrders runs first, and then forEach reads vm.wonOrders at that moment. Which list
    // that is depends on whether loadWonOrders has replaced it by then. Each order id present gets
    // a board plan status load with forceRefresh = true. If the list is empty, no plan calls are
    // made.
    IconButton(onClick = {
        reloadWonOrders(vm)
        vm.wonOrders.forEach { planVm.loadBoardPlanStatuses(it.orderId, forceRefresh = true) }
    }) {
        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
    }
}

/**
 * Called by both Retry and the refresh button. The LaunchedEffect makes the same two calls inline
 * rather than through this function, so a change to the load pair must be made in both places.
 */
internal fun reloadWonOrders(vm: VendorOrdersViewModel) {
    vm.loadWonOrders()
    vm.loadPayments()
}
