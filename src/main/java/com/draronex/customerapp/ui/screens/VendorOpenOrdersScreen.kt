/*
 * Shows a vendor the orders open for bidding. A view model's loading flag, error text and order
 * list decide which of four states the body shows. The list is loaded once on first composition,
 * again from the toolbar refresh button, and again from the error retry button, all through
 * retryOrders. Each order becomes a card with its bid count, quote figures and timing text, and a
 * tap on the card or its Details button passes the order id to the caller. parseIsoToMillis turns
 * the closing time into epoch millis for a countdown that refreshes every 30 seconds, while
 * formatDate and formatDateTime only rearrange the text of timestamp strings for display.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.VendorOpenOrder
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightOutline
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.lightSurfaceVar
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.theme.successGreen
import com.draronex.customerapp.network.dto.VendorBoardInfo
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay

/**
 * The screen keeps no state of its own: data comes from vm, and navigation goes through the two
 * callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorOpenOrdersScreen(
    onBack: () -> Unit,
    onOrderSelected: (orderId: Int) -> Unit,
    vm: VendorOrdersViewModel
) {
    // The Unit key runs the load once when the screen enters composition, not on every
    // recomposition. Leaving the screen and coming back enters composition again and reloads.
    LaunchedEffect(Unit) { retryOrders(vm) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            "Bidding Marketplace",
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        Text(
                            "Latest price only is visible while open",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = Color.White.copy(alpha = 0.75f)
                            )
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = Color.White
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { retryOrders(vm) }) {
                        Icon(
                            Icons.Filled.Refresh,
                            contentDescription = "Refresh",
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = lightBackground
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The branch order matters. Loading wins over a stale error, and an error wins over an
            // empty list, so a failed load shows the error and retry button rather than "No open
            // orders".
            when {
                vm.isLoading -> {
                    CircularProgressIndicator(
                        Modifier.align(Alignment.Center),
                        color = orangePrimary
                    )
                }

                // isNotBlank means a message that is only whitespace counts as no error, and the
                // list or empty state shows instead.
                vm.errorMessage.isNotBlank() -> {
                    Column(
                        Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            vm.errorMessage,
                            style = MaterialTheme.typography.bodyMedium.copy(color = errorRed)
                        )
                        // Retry uses the same loader as the initial load and the refresh button,
                        // so vm.isLoading takes over the body while it runs.
                        Button(
                            onClick = { retryOrders(vm) },
                            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                        ) { Text("Retry") }
                    }
                }

                vm.orders.isEmpty() -> {
                    Column(
                        Modifier
                            .align(Alignment.Center)
                            .padding(32.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "No open orders",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = lightOnBackground,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                        Text(
                            "No orders released for bidding right now.\nCheck back soon.",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = lightOnBackground.copy(alpha = 0.5f)
                            )
                        )
                    }
                }

                else -> {
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keying by orderId lets cards keep their identity when a refresh reorders
                        // the list. Compose requires the keys to be unique, so two orders with the
                        // same id would make the list throw.
                        items(vm.orders, key = { it.orderId }) { order ->
                            OpenOrderCard(order = order, onClick = { onOrderSelected(order.orderId) })
                        }
                    }
                }
            }
        }
    }
}


// ── Open-order card ───────────────────────────────────────────────────────────

@Composable
private fun OpenOrderCard(order: VendorOpenOrder, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple is cut to the same rounded corners as the
    // card shape.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = lightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            // ── Header ────────────────────────────────────────────────────
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    "Order #${order.orderId}",
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = lightOnBackground,
                        fontWeight = FontWeight.Bold
                    )
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Bid count badge
                    Box(
                        modifier = Modifier
                            .background(
                                Color(0xFF3B82F6).copy(alpha = .1f),
                                RoundedCornerShape(6.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        // Only a count of exactly 1 drops the plural: 1 gives "1 bid", while 0
                        // gives "0 bids" and 3 gives "3 bids".
                        Text(
                            "${order.bidCount} bid${if (order.bidCount != 1) "s" else ""}",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = Color(0xFF3B82F6),
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                    // The button gets the same onClick as the whole card, so Details and a tap
                    // anywhere on the card do the same thing.
                    OutlinedButton(
                        onClick = onClick,
                        shape = RoundedCornerShape(8.dp),
                        border = BorderStroke(1.dp, lightOutline),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        Text(
                            "Details",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = lightOnBackground,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                }
            }

            // A blank business name on the next line falls back to the generic "Board
            // installation" label.
            Spacer(Modifier.height(4.dp))

            // ── Business name ─────────────────────────────────────────────
            Text(
                text = order.businessName.ifBlank { "Board installation" },
                style = MaterialTheme.typography.bodySmall.copy(
                    color = lightOnBackground.copy(alpha = 0.5f)
                )
            )

            // With no boards, this whole block is skipped, spacer included. Otherwise each board
            // goes through boardLabel, and the labels are joined with bullets and cut to two
            // lines.
            if (order.boards.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = order.boards.joinToString(" • ") { boardLabel(it) },
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = lightOnBackground.copy(alpha = 0.75f)
                    ),
                    maxLines = 2
                )
            }

            Spacer(Modifier.height(12.dp))
            Divider(color = lightOutline)
            Spacer(Modifier.height(12.dp))

            // ── Current lowest quote ──────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // A non-null currentLowestBid is shown as "Current Lowest". When it is null,
                // biddingMinAmount is shown under "Ceiling". "%,.0f" uses the default locale, so
                // grouping depends on the device; for example 12345.6 rounds to "12,346" where
                // commas are the grouping mark.
                QuoteChip(
                    label = if (order.currentLowestBid != null) "Current Lowest" else "Ceiling",
                    value = "₹${"%,.0f".format(order.currentLowestBid ?: order.biddingMinAmount)}",
                    valueColor = lightOnBackground,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                // maxNextBid is shown as received; this screen does no bid arithmetic.
                QuoteChip(
                    label = "Your Next Bid ≤",
                    value = "₹${"%,.0f".format(order.maxNextBid)}",
                    valueColor = orangePrimary,
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(Modifier.height(12.dp))

            // ── Bidding windows ───────────────────────────────────────────
            if (order.biddingReleasedAt.isNotBlank()) {
                // The start time is only shown when biddingReleasedAt is non-blank. It goes
                // through formatDateTime, so it is reformatted text, not converted to local time.
                Text(
                    "Bid started ${formatDateTime(order.biddingReleasedAt)}",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = lightOnBackground.copy(alpha = 0.4f)
                    )
                )
                Spacer(Modifier.height(4.dp))
            }
            // CTA row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // A null biddingClosesAt shows "No bids yet" in place of a closing time. The
                    // countdown below is then skipped too.
                    Text(
                        order.biddingClosesAt?.let { "Closes ${formatDateTime(it)}" } ?: "No bids yet",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = lightOnBackground.copy(alpha = 0.4f)
                        )
                    )
                    // The countdown appears only when a closing time exists. It renders nothing if
                    // that string cannot be parsed.
                    order.biddingClosesAt?.let { AwardCountdownText(it) }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Bid Now",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = orangePrimary,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    Icon(
                        Icons.Filled.ArrowForwardIos, null,
                        modifier = Modifier.size(12.dp),
                        tint = orangePrimary
                    )
                }
            }
        }
    }
}

/**
 * Shows how long remains until biddingClosesAt and switches to an awarding message once that time
 * has passed.
 */
@Composable
private fun AwardCountdownText(closesAt: String) {
    // The remember key resets the value whenever closesAt changes. Computing it right away gives
    // the first frame a value before the effect runs; it is null when the string does not parse.
    var remainingMs by remember(closesAt) {
        mutableStateOf(parseIsoToMillis(closesAt)?.let { it - System.currentTimeMillis() })
    }
    // Recompute the remaining time every 30 seconds
    LaunchedEffect(closesAt) {
        // The loop lives until the card leaves composition or closesAt changes; either one cancels
        // the coroutine while it waits in delay. An unparseable string exits the effect and leaves
        // remainingMs null.
        while (true) {
            val closesAtMs = parseIsoToMillis(closesAt) ?: return@LaunchedEffect
            remainingMs = closesAtMs - System.currentTimeMillis()
            delay(30_000)
        }
    }
    // When remainingMs is null the composable emits nothing, so an unreadable closing time leaves
    // no text at all.
    val ms = remainingMs ?: return
    // Zero counts as closed. Because the value refreshes only every 30 seconds, the switch to the
    // awarding message can lag the real closing time by up to that long.
    if (ms <= 0) {
        Text(
            "Awarding to lowest bidder…",
            style = MaterialTheme.typography.labelSmall.copy(
                color = successGreen,
                fontWeight = FontWeight.SemiBold
            )
        )
    } else {
        Text(
            "Awards to lowest bidder in ${formatDuration(ms)}",
            style = MaterialTheme.typography.labelSmall.copy(
                color = orangePrimary,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

/**
 * Only two exact shapes are accepted: with or without fractional seconds, both ending in a literal
 * Z and read as UTC. A string with a numeric offset fails the literal Z, and any failure is caught
 * and returned as null.
 */
private fun parseIsoToMillis(iso: String): Long? = try {
    val format = if (iso.contains(".")) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'"
    val sdf = SimpleDateFormat(format, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    sdf.parse(iso.trim())?.time
} catch (_: Exception) { null }

/**
 * Integer division truncates toward zero. For example 5,430,000 ms is 90 minutes, which gives "1h
 * 30m", while 59,999 ms gives "0m". Days are not split out, so 26 hours reads "26h 0m".
 */
private fun formatDuration(ms: Long): String {
    val totalMinutes = ms / 60_000L
    val hours = totalMinutes / 60L
    val minutes = totalMinutes % 60L
    return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
}

/**
 * The caller's modifier is applied first, so a weight passed in takes effect before the background
 * and inner padding added here.
 */
@Composable
private fun QuoteChip(
    label: String,
    value: String,
    valueColor: Color,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .background(lightSurfaceVar, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall.copy(
                color = lightOnBackground.copy(alpha = 0.5f)
            )
        )
        Spacer(Modifier.height(2.dp))
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = valueColor,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

fun formatDate(dateStr: String): String = try {
    // The date part is everything before the first T or space. When it splits into exactly three
    // pieces on '-', year-month-day is reordered to day, short month name, year; any other shape
    // is returned unchanged.
    val datePart = dateStr.trim().substringBefore("T").substringBefore(" ")
    val parts = datePart.split("-")
    if (parts.size == 3) {
        "${parts[2]} ${monthName(parts[1].toInt())} ${parts[0]}"
    } else dateStr
} catch (_: Exception) {
    // A month piece that is not a number throws NumberFormatException, and the input comes back
    // untouched. A numeric month outside 1 to 12 does not throw; it just gives an empty month
    // name.
    dateStr
}

fun formatDateTime(dateStr: String): String = try {
    val trimmed = dateStr.trim()
    // The first T or space splits date from time. The time keeps only its first five characters
    // (hours and minutes), so seconds, fractions and any zone marker are dropped and no time-zone
    // shift is applied.
    val separatorIndex = trimmed.indexOfFirst { it == 'T' || it == ' ' }
    if (separatorIndex == -1) {
        formatDate(trimmed)
    } else {
        val datePart = trimmed.substring(0, separatorIndex)
        val timePart = trimmed.substring(separatorIndex + 1).take(5)
        "${formatDate(datePart)}, $timePart"
    }
} catch (_: Exception) { dateStr }

/**
 * getOrElse turns a month number outside 1 to 12 into an empty string instead of an index error.
 */
private fun monthName(m: Int) = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
).getOrElse(m - 1) { "" }

/**
 * This is the one entry point for the initial load, the toolbar refresh and the retry button, so
 * the three always trigger the same view-model call.
 */
internal fun retryOrders(vm: VendorOrdersViewModel) = vm.loadOrders()

/**
 * The card's joinToString takes a CharSequence from its transform, so this result can be passed
 * straight through.
 */
internal fun boardLabel(b: VendorBoardInfo): CharSequence = BoardTypeAndSize(b)
