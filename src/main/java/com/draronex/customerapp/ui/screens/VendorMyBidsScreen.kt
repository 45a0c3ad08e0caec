/*
 * Shows a vendor's bid history. On first composition it asks the view model to load bids, then
 * shows one of four states: a loading spinner, an error with retry, an empty message, or a
 * scrolling list of cards. The screen keeps no state of its own and reads isMyBidsLoading,
 * myBidsError and myBids from the view model each time it composes. Each card turns the bid's
 * status string into a label and colour, shows the vendor's amount, and, when the bid is not
 * leading, shows the lowest or awarded amount, with status-specific hints and timestamps. Tapping
 * a card passes its orderId to onOrderSelected.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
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
import com.draronex.customerapp.network.dto.VendorBidHistoryItem
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightOutline
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen
import com.draronex.customerapp.ui.theme.WarningAmber
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

/**
 * The opt-in is required because TopAppBar and TopAppBarDefaults.topAppBarColors are marked
 * experimental in Material3, and the file will not compile against them without it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorMyBidsScreen(
    onBack: () -> Unit,
    onOrderSelected: (Int) -> Unit,
    vm: VendorOrdersViewModel
) {
    // With a Unit key the effect runs once when the screen enters composition and is not repeated
    // on recomposition. Leaving the screen and coming back starts a new composition, so the bids
    // load again.
    LaunchedEffect(Unit) { vm.loadMyBids() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "My Bids",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    IconButton(onClick = { vm.loadMyBids() }) {
                        // Refresh calls the same load as the initial effect. While that load runs,
                        // the loading branch below replaces the whole list with the spinner.
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = NavyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = LightBackground
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // The order of these branches matters. Loading is checked first, so a reload hides the
            // old error or list. The error is checked before the empty case, so a failed load that
            // leaves myBids empty shows the error and Retry instead of "No bids yet".
            when {
                vm.isMyBidsLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = OrangePrimary
                    )
                }
                // Because the check is isNotBlank, an error string that is empty or only
                // whitespace counts as no error, and control falls through to the empty or list
                // branch.
                vm.myBidsError.isNotBlank() -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Text(
                            vm.myBidsError,
                            style = MaterialTheme.typography.bodyMedium.copy(color = ErrorRed)
                        )
                        // Retry starts the same load as Refresh. Once isMyBidsLoading turns true,
                        // the spinner branch takes over from this message.
                        Button(
                            onClick = { vm.loadMyBids() },
                            colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary)
                        ) { Text("Retry") }
                    }
                }
                // This branch is reached only when loading has finished without an error and the
                // list has no entries.
                vm.myBids.isEmpty() -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            "No bids yet",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = LightOnBackground, fontWeight = FontWeight.SemiBold
                            )
                        )
                        Text(
                            "Bids you place on open orders will show up here.",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = LightOnBackground.copy(alpha = 0.5f)
                            )
                        )
                    }
                }
                else -> {
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // No key is given to items, so each row's identity follows its position in
                        // myBids rather than the bid itself.
                        items(vm.myBids) { bid ->
                            BidRow(bid = bid, onClick = { onOrderSelected(bid.orderId) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one bid as a card with a status badge, an amount row, hint text chosen by status, and
 * timestamps. The status-to-label mapping is computed each time the row composes.
 */
@Composable
private fun BidRow(bid: VendorBidHistoryItem, onClick: () -> Unit) {
    // Matching is exact and case-sensitive. For example, a status of "Leading" falls into else and
    // shows the raw text "Leading" in the neutral colour. A blank status shows "Unknown".
    val (statusLabel, statusColor) = when (bid.status) {
        "leading" -> "Leading" to SuccessGreen
        "outbid" -> "Outbid" to WarningAmber
        "won" -> "Won" to SuccessGreen
        "lost" -> "Lost" to ErrorRed
        "cancelled" -> "Cancelled" to LightOnBackground.copy(alpha = 0.5f)
        else -> (bid.status.ifBlank { "Unknown" }) to LightOnBackground
    }
    // The clickable modifier covers the whole card, so a tap anywhere on it fires onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = LightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "Order #${bid.orderId}",
                        style = MaterialTheme.typography.titleSmall.copy(
                            color = LightOnBackground, fontWeight = FontWeight.Bold
                        )
                    )
                    // The business name line is left out entirely when the name is blank, so the
                    // order number stands alone.
                    if (bid.businessName.isNotBlank()) {
                        Text(
                            bid.businessName,
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = LightOnBackground.copy(alpha = 0.5f)
                            )
                        )
                    }
                }
                // The badge background is the status colour at 12% alpha, and the label text uses
                // the same colour at full strength.
                Box(
                    modifier = Modifier
                        .background(statusColor.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text(
                        statusLabel,
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = statusColor, fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
            // The two equal spacers put 10dp on each side of the divider between the header and
            // the amounts.
            Spacer(modifier = Modifier.height(10.dp))
            Divider(color = LightOutline)
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text(
                        "Your Bid",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LightOnBackground.copy(alpha = 0.5f)
                        )
                    )
                    // The "%,.0f" pattern rounds to whole units and groups thousands using the
                    // default locale. For example, 125000.4 becomes "125,000" under an English
                    // locale. The f conversion needs a floating-point or BigDecimal argument.
                    Text(
                        "₹${"%,.0f".format(bid.amount)}",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = LightOnBackground,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
                // The right column appears only when a lowest amount is known and the bid is not
                // leading. For a leading bid only "Your Bid" is shown.
                if (bid.currentLowestBid != null && bid.status != "leading") {
                    Column(horizontalAlignment = Alignment.End) {
                        // For won and lost bids the label reads "Awarded For". For outbid,
                        // cancelled and any unmapped status it reads "Current Lowest".
                        Text(
                            if (bid.status == "won" || bid.status == "lost") "Awarded For" else "Current Lowest",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = LightOnBackground.copy(alpha = 0.5f)
                            )
                        )
                        Text(
                            "₹${"%,.0f".format(bid.currentLowestBid)}",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = WarningAmber,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
            // Only outbid, lost and cancelled get a hint line. Leading, won and any other status
            // show none.
            if (bid.status == "outbid") {
                // When currentLowestBid is null, the vendor's own amount stands in. For example,
                // with an amount of 50000 and no lowest value, the hint reads "undercut ₹50,000".
                // The ₹2,000 step appears only in this text and is not checked here.
                val lowest = bid.currentLowestBid ?: bid.amount
                Text(
                    "Another vendor is now leading — undercut ₹${"%,.0f".format(lowest)} by at least ₹2,000 to retake the lead.",
                    style = MaterialTheme.typography.labelSmall.copy(color = WarningAmber),
                    modifier = Modifier.padding(top = 8.dp)
                )
            } else if (bid.status == "lost") {
                Text(
                    "This order was awarded to another vendor.",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LightOnBackground.copy(alpha = 0.5f)
                    ),
                    modifier = Modifier.padding(top = 8.dp)
                )
            } else if (bid.status == "cancelled") {
                Text(
                    "Bidding closed with no winner.",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LightOnBackground.copy(alpha = 0.5f)
                    ),
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            // The closing time is shown only when present, and its spacer sits inside the same
            // check so no gap is left when the time is absent.
            if (bid.biddingClosesAt != null) {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "Bidding closes ${formatDateTime(bid.biddingClosesAt)}",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LightOnBackground.copy(alpha = 0.4f)
                    )
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike biddingClosesAt, createdAt is passed to formatDateTime without a null
                // check.
                Text(
                    "Placed ${formatDateTime(bid.createdAt)}",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LightOnBackground.copy(alpha = 0.4f)
                    )
                )
                // The chevron is decorative. Its null contentDescription keeps screen readers from
                // announcing it, because the whole card is already the click target.
                Icon(
                    Icons.Filled.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = LightOnBackground.copy(alpha = 0.4f)
                )
            }
        }
    }
}
