/*
 * Renders a vendor order's bidding state as label/value rows inside an enclosing column, choosing
 * the rows by the exact biddingStatus string. Money is shown in rupees through "%,.0f", which
 * groups thousands and drops decimals, and timestamps go through formatDateTime. Everything is
 * read from the passed VendorOrderDetail; nothing is computed or stored here.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draronex.customerapp.network.dto.VendorOrderDetail
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen
import com.draronex.customerapp.ui.theme.WarningAmber

/**
 * Renders the bidding state inside DetailCard's content lambda:
 *
 *   - status: awarded — awarded vendor, winning bid and award date
 *   - status: cancelled — closed/no-bids message
 *   - any other status — ceiling + current lowest + max next bid, closing time and a bidding hint
 */
@Composable
fun ColumnScope.VendorOrderDetailBiddingSection(detail: VendorOrderDetail) {
    // Matching is exact and case-sensitive, so any unrecognised status value lands in the
    // running-bid branch.
    when (detail.biddingStatus) {
        "awarded" -> {
            // A null or blank name shows a dash rather than an empty value.
            DetailRow("Awarded To", detail.awardedVendorName.takeUnless { it.isNullOrBlank() } ?: "—")
            // A missing amount prints as ₹0. In an English default locale, 125000.0 prints as
            // ₹125,000.
            DetailRow("Winning Bid", "₹${"%,.0f".format(detail.awardedBidAmount ?: 0.0)}", color = SuccessGreen)
            // The row is left out entirely when the timestamp is null or blank.
            detail.awardedAt?.takeIf { it.isNotBlank() }?.let { DetailRow("Awarded On", formatDateTime(it)) }
        }
        "cancelled" -> {
            Text(
                text = "Bidding closed with no bids placed — this order was not awarded.",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = LightOnBackground.copy(alpha = 0.6f)
                )
            )
        }
        else -> {
            // Bidding still running: show ceiling + max-next-bid guidance.
            DetailRow("Ceiling", "₹${"%,.0f".format(detail.biddingMinAmount)}")
            // With no bids yet this row is omitted, and the hint below switches to its first-bid
            // text.
            detail.currentLowestBid?.let { lowest ->
                DetailRow("Current Lowest Bid", "₹${"%,.0f".format(lowest)}", color = OrangePrimary)
            }
            // maxNextBid is displayed exactly as supplied and is not derived from the ceiling or
            // the lowest bid here.
            DetailRow("Your Bid Must Be ≤", "₹${"%,.0f".format(detail.maxNextBid)}", color = SuccessGreen)
            detail.biddingClosesAt?.let { DetailRow("Bidding Closes", formatDateTime(it)) }

            Spacer(modifier = Modifier.height(10.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(WarningAmber.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                    .padding(10.dp)
            ) {
                // The ₹2,000 step and the 4-hour window are fixed text and are not read from
                // detail, so they can drift from the values the rules actually use.
                Text(
                    text = if (detail.currentLowestBid != null)
                        "Each new bid must undercut the current lowest by at least ₹2,000. " +
                        "Every new bid extends the bidding window by 4 hours."
                    else
                        "Be the first to bid — bidding closes 4 hours after the first bid is placed.",
                    style = MaterialTheme.typography.bodySmall.copy(color = WarningAmber, lineHeight = 18.sp)
                )
            }
        }
    }
}
