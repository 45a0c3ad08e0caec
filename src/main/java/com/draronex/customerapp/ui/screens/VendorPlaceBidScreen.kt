/*
 * Formats amounts with Indian digit grouping and draws the vendor's bid-entry screen for one
 * order. indianCommaBeforeIndex decides where commas go, and formatIndianAmount walks the rounded
 * digits calling it, producing the text for the set price, the bid ceiling and the placeholder.
 * VendorPlaceBidScreen reads the order detail, bid error and placing flag from
 * VendorOrdersViewModel and shows a spinner until the detail for orderId is present. It keeps the
 * typed amount as digits only and enables submission only for a positive amount no higher than
 * maxNextBid. placeBid is handed a callback that invokes onBidPlaced.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

/** True when an Indian-style comma belongs before the digit at [index] of a [length]-digit number. */
internal fun indianCommaBeforeIndex(index: Int, length: Int): Boolean {
    // Counts the digits from this index to the end, inclusive; for 1234567 (length 7), index 2
    // gives 5 and index 4 gives 3.
    val distanceFromEnd = length - index
    // Exactly three digits remaining marks the thousands comma, e.g. before index 4 of 1234567,
    // giving 1234,567.
    if (distanceFromEnd == 3) {
        return true
    }
    // Beyond three, commas fall every two digits: distances 5, 7, 9 and so on qualify, so 1234567
    // gets commas before indices 2 and 4, giving 12,34,567. Distances under 3 never qualify. Index
    // 0 of a 7-digit number also returns true, which is why the caller skips index 0.
    return distanceFromEnd > 3 && (distanceFromEnd - 3) % 2 == 0
}

/**
 * Indian-grouped currency: last 3 digits grouped, then groups of 2.
 * e.g. "1,234,567.00" → formatIndianAmount(1234567.0) == "12,34,567"
 */
fun formatIndianAmount(value: Double): String {
    // Math.round on a Double yields a Long, so decimals are dropped before grouping and halves
    // round up, e.g. 1234.5 becomes "1235".
    val raw = Math.round(value).toString()
    return buildString {
        for (i in raw.indices) {
            val ch = raw[i]
            // Skipping index 0 keeps a comma from leading the string, even where the helper
            // returns true for it.
            if (i != 0 && indianCommaBeforeIndex(i, raw.length)) {
                append(',')
            }
            append(ch)
        }
    }
}

// ── Place Bid Screen ──────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorPlaceBidScreen(
    orderId: Int,
    onBack: () -> Unit,
    onBidPlaced: () -> Unit,
    vm: VendorOrdersViewModel
) {
    // Use orderDetail if it already matches (user tapped from detail screen),
    // otherwise show loading until the matching detail is available.
    // This prevents showing a stale detail from the previously viewed order.
    val orderDetail = vm.orderDetail.takeIf { it?.orderId == orderId }

    // Holds only digits because onValueChange strips everything else. remember keeps it across
    // recompositions, but it starts empty again if the screen leaves composition.
    var amountText by remember { mutableStateOf("") }

    // Clear any stale bid error each time this screen opens so the previous
    // failure reason isn't displayed before the user places a new bid.
    LaunchedEffect(orderId) { vm.resetBidError() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Place Bid",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontFamily = FontFamily.Serif,
                            fontWeight = FontWeight.Medium,
                            color = Color.White
                        )
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = lightBackground
    ) { padding ->
        // Show spinner until the detail for the current orderId is available
        if (orderDetail == null) {
            // Applying the Scaffold padding keeps the spinner clear of the top bar.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = orangePrimary)
            }
            // Returning from the content lambda skips the whole form, so nothing below runs with a
            // null detail.
            return@Scaffold
        }
        // From here the detail is known to be non-null, because the null case returned above.
        val d = orderDetail

        // Empty or unparseable text falls back to -1.0 so the limit check fails. With maxNextBid
        // 50000, "50000" passes, while "50001", "" and "0" fail. The check is recomputed on every
        // recomposition as amountText changes.
        val bidValue = amountText.toDoubleOrNull() ?: -1.0
        val isAmountWithinLimit = bidValue > 0.0 && bidValue <= d.maxNextBid

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Order info card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = lightSurface),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        "Order #${d.orderId} — ${d.businessName}",
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontFamily = FontFamily.Serif,
                            fontWeight = FontWeight.Medium,
                            color = lightOnBackground
                        )
                    )
                    // joinToString uses its default ", " separator, so two boards read like "2×
                    // TypeA, TypeB".
                    Text(
                        "${d.boardCount}× ${d.boards.joinToString { it.boardType }}",
                        style = MaterialTheme.typography.bodySmall.copy(color = lightOnBackground.copy(alpha = 0.7f))
                    )
                    // The set price line appears only for a positive biddingMinAmount; zero or
                    // less hides it.
                    if (d.biddingMinAmount > 0) {
                        Text(
                            "Customer's set price: ₹${formatIndianAmount(d.biddingMinAmount)}",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = navyDark.copy(alpha = 0.7f)
                            )
                        )
                    }
                    // States the same ceiling that isAmountWithinLimit enforces on the button.
                    Text(
                        "Your bid must be ≤ ₹${formatIndianAmount(d.maxNextBid)}",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Bold,
                            color = navyDark
                        )
                    )
                }
            }

            // Amount input — the visual transformation adds separators for display only.
            OutlinedTextField(
                value = amountText,
                onValueChange = { raw ->
                    amountText = raw.replace(Regex("[^0-9]"), "")
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Your Bid Amount (₹) *") },
                placeholder = {
                    Text("e.g. ${formatIndianAmount(d.maxNextBid)}")
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                visualTransformation = ThousandsSeparatorTransformation()
            )

            // A blank message, not just an empty one, keeps the error line hidden; resetBidError
            // on opening clears any earlier failure.
            if (vm.bidError.isNotBlank()) {
                Text(
                    vm.bidError,
                    style = MaterialTheme.typography.bodySmall.copy(color = errorRed),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }

            // The click handler re-parses amountText and only requires a positive value; the
            // maxNextBid ceiling is applied through enabled instead.
            Button(
                onClick = {
                    val txt = amountText.replace(",", "")
                    val bidAmt = txt.toDoubleOrNull()
                    if (bidAmt != null && bidAmt > 0) {
                        // Passes the order id from the detail rather than the orderId parameter;
                        // the two are equal because of the takeIf match above. When the callback
                        // fires is decided by the view model.
                        vm.placeBid(d.orderId, bidAmt) { onBidPlaced() }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = !vm.isPlacingBid && isAmountWithinLimit,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) {
                // The same isPlacingBid flag disables the button, so taps are ignored while a bid
                // is in flight and the label becomes a spinner.
                if (vm.isPlacingBid) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                        color = Color.White
                    )
                } else {
                    Text(
                        "Place Bid",
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }

            // Static text; of these rules, the only one this screen applies to the amount itself
            // is the maxNextBid ceiling.
            Text(
                text = "Bids must undercut the current lowest by at least ₹2,000. " +
                        "Placing a bid extends the bidding window by 4 hours.",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = lightOnBackground.copy(alpha = 0.5f)
                ),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
    }
}
