/*
 * Renders one awarded order as a Compose card: a header with the order number, a "Bid Won" badge
 * and a View action, then the business name, a board summary, the winning bid, the award date and
 * a released-amount line. The card holds no state of its own, and every click goes to a caller
 * lambda. When the card enters composition for an order id, it asks the caller for production data
 * through onLoadBoardPlanStatuses. The production section appears only after the caller passes a
 * non-null list. For each board slot, the card builds an id of the form board_N and looks it up
 * among the statuses. A match is drawn by BoardPlanStatusRow, and a slot with no match gets a "No
 * plan yet" row with a Create button.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.VendorBoardPlanStatus
import com.draronex.customerapp.network.dto.VendorWonOrder
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightOutline
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.theme.successGreen

// Draws one won order as a card with its award details and the production status of each board.
@Composable
internal fun WonOrderCard(
    order: VendorWonOrder,
    releasedAmount: Double,
    boardPlanStatuses: List<VendorBoardPlanStatus>?,

    onLoadBoardPlanStatuses: () -> Unit,
    onView: () -> Unit,
    onOpenPlan: (boardId: String) -> Unit,
    onOpenUpdate: (boardId: String) -> Unit,
    onEditPlan: (boardId: String, boardLabel: String) -> Unit = IgnoreEditPlan
) {
    // Load board plan statuses lazily when card appears
    LaunchedEffect(order.orderId) {
        // The effect is keyed on order.orderId, so this runs on first composition and again only
        // if the same card is recomposed for a different order. A new boardPlanStatuses list alone
        // does not run it again.
        onLoadBoardPlanStatuses()
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = lightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // SpaceBetween pushes the View button to the trailing edge, while the order number and
            // the badge stay grouped on the leading side.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Order #${order.orderId}",
                        style = MaterialTheme.typography.titleSmall.copy(
                            color = lightOnBackground,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // The background is applied before the padding, so the tinted rounded shape
                    // also covers the padded area around the icon and label.
                    Row(
                        modifier = Modifier
                            .background(successGreen.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon has no content description because the "Bid Won" text next to
                        // it carries the meaning.
                        Icon(
                            Icons.Filled.EmojiEvents,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = successGreen
                        )
                        Text(
                            "Bid Won",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = successGreen,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
                TextButton(onClick = onView, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)) {
                    Text("View", color = orangePrimary)
                }
            }

            Spacer(Modifier.height(4.dp))
            // A blank or whitespace-only business name falls back to "Board installation".
            Text(
                text = order.businessName.ifBlank { "Board installation" },
                style = MaterialTheme.typography.bodySmall.copy(color = lightOnBackground.copy(alpha = 0.5f))
            )

            // The summary line is skipped when the order lists no boards. Otherwise it joins the
            // boards with a bullet separator and stops at two lines, and with the default
            // overflow, any extra text is clipped.
            if (order.boards.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = order.boards.joinToString(" • ", transform = BoardTypeAndSize),
                    style = MaterialTheme.typography.bodyMedium.copy(color = lightOnBackground.copy(alpha = 0.75f)),
                    maxLines = 2
                )
            }

            Spacer(Modifier.height(12.dp))
            Divider(color = lightOutline)
            Spacer(Modifier.height(12.dp))

            // Bid amount & Awarded date row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both columns use weight 1f, so each takes half the row when an award date
                // exists. When awardedAt is blank, the bid column is the only weighted child and
                // fills the whole row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Winning Bid",
                        style = MaterialTheme.typography.labelSmall.copy(color = lightOnBackground.copy(alpha = 0.5f))
                    )
                    Text(
                        text = "₹${formatIndianAmount(order.awardedBidAmount)}",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = successGreen,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                // formatDateTime is called only for a non-blank awardedAt, so an empty value never
                // reaches it and the whole column is left out.
                if (order.awardedAt.isNotBlank()) {
                    Column(
                        horizontalAlignment = Alignment.End,
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            "Awarded On",
                            style = MaterialTheme.typography.labelSmall.copy(color = lightOnBackground.copy(alpha = 0.5f))
                        )
                        Text(
                            text = formatDateTime(order.awardedAt),
                            style = MaterialTheme.typography.bodyMedium.copy(color = lightOnBackground, fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Take a released amount of 20000 against a bid of 50000: the suffix is added, so the
            // line reads as the released sum followed by "of" and the bid. If the released amount
            // equals or exceeds the bid, only the "released" part remains. The colour turns green
            // only for a released amount above zero, and zero or a negative amount stays muted.
            val releasedText = buildString {
                append("₹${formatIndianAmount(releasedAmount)} released")
                if (order.awardedBidAmount > releasedAmount) {
                    append(" of ₹${formatIndianAmount(order.awardedBidAmount)} bid")
                }
            }
            Text(
                text = releasedText,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = if (releasedAmount > 0) successGreen else lightOnBackground.copy(alpha = 0.5f),
                    fontWeight = FontWeight.SemiBold
                )
            )

            // Production Status Section
            if (boardPlanStatuses != null) {
                // A null list hides this whole section, while an empty list still shows it,
                // falling through to the board count below.
                Spacer(Modifier.height(12.dp))
                Divider(color = lightOutline)
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "Production",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = lightOnBackground.copy(alpha = 0.5f),
                        fontWeight = FontWeight.SemiBold
                    )
                )
                Spacer(Modifier.height(8.dp))

                // associateBy keeps the last entry when two statuses share a boardId, so earlier
                // duplicates are dropped.
                val statusByBoardId = boardPlanStatuses.associateBy { it.boardId }
                // The slot count comes from order.boards when that list is non-empty, otherwise
                // from order.boardCount. Taking the larger of that and the status count lets extra
                // statuses add rows. For example, with no listed boards, a boardCount of 3 and 5
                // statuses, totalBoards is 5.
                val expectedBoardCount = order.boards.size.takeIf { it > 0 } ?: order.boardCount
                val totalBoards = maxOf(expectedBoardCount, boardPlanStatuses.size)

                // This covers a boardCount of zero or less combined with an empty status list.
                if (totalBoards <= 0) {
                    Text(
                        text = "No boards found for this order.",
                        style = MaterialTheme.typography.bodySmall.copy(color = lightOnBackground.copy(alpha = 0.5f))
                    )
                } else {
                    // Slots are matched by the zero-based id board_0, board_1 and so on. A status
                    // whose boardId does not follow this pattern is never drawn, and neither is
                    // one whose index is at or past totalBoards. Its slot shows "No plan yet"
                    // instead.
                    repeat(totalBoards) { index ->
                        val expectedBoardId = "board_$index"
                        val status = statusByBoardId[expectedBoardId]
                        if (status != null) {
                            // Each callback wrapper is remembered against the caller's lambda and
                            // this status, so a new wrapper is built only when one of them
                            // changes. This keeps the row's parameters stable across
                            // recompositions.
                            BoardPlanStatusRow(
                                board = status,
                                onOpenPlan = remember(onOpenPlan, status) {
                                    OpenBoardPlan(onOpenPlan, status)
                                },
                                onOpenUpdate = remember(onOpenUpdate, status) {
                                    OpenBoardUpdate(onOpenUpdate, status)
                                },
                                onEditPlan = remember(onEditPlan, status) {
                                    EditBoardPlan(onEditPlan, status)
                                }
                            )
                        } else {
                            // The label comes from the order.boards entry at the same index. Blank
                            // type or size values are dropped and the rest are joined with " · ".
                            // With type "Flex" and a blank size, the label is "Flex". When both
                            // are blank or there is no entry at that index, it falls back to
                            // "Board N" with a one-based N: index 4 gives "Board 5".
                            val fallbackBoardType = order.boards.getOrNull(index)
                                ?.let { listOf(it.boardType, it.size).filter { x -> x.isNotBlank() }.joinToString(" · ").ifBlank { "Board ${index + 1}" } }
                                ?: "Board ${index + 1}"
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The weighted column takes the space left over by the button, and
                                // the ellipsis keeps a long label to one line.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = fallbackBoardType,
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            color = lightOnBackground,
                                            fontWeight = FontWeight.SemiBold
                                        ),
                                        maxLines = 1, overflow = TextOverflow.Ellipsis
                                    )
                                    Text(
                                        "No plan yet",
                                        style = MaterialTheme.typography.labelSmall.copy(color = lightOnBackground.copy(alpha = 0.5f))
                                    )
                                }
                                // The button works with no status for this slot by passing the
                                // expected board_N id and the fallback label to onEditPlan. By
                                // default, onEditPlan is IgnoreEditPlan when the caller gives
                                // none.
                                OutlinedButton(
                                    onClick = remember(onEditPlan, expectedBoardId, fallbackBoardType) {
                                        // The remember keys include the id and the label, so the
                                        // click handler is rebuilt if either changes for this
                                        // slot.
                                        CreateBoardPlan(onEditPlan, expectedBoardId, fallbackBoardType)
                                    },
                                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
                                    colors = ButtonDefaults.outlinedButtonColors(contentColor = orangePrimary)
                                ) {
                                    // The icon is decorative, and the 4 dp spacer separates it
                                    // from the "Create" label inside the button.
                                    Icon(Icons.Outlined.EditNote, contentDescription = null, modifier = Modifier.size(14.dp))
                                    Spacer(Modifier.width(4.dp))
                                    Text("Create", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
