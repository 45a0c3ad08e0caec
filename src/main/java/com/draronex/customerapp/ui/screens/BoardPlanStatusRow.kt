/*
 * Renders one board plan as a compact row whose text and buttons depend only on the plan's status
 * string. One `when` turns the status into a label and color, and a second `when` picks the action
 * buttons, so both must change together when a status is added. Any status other than
 * "needs_changes", "submitted" or "approved" is treated like a draft in both places. The three
 * callbacks are only wired to button clicks, and which of them can be reached depends on the
 * status.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.VendorBoardPlanStatus
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.theme.successGreen

// Status row for one board plan: its label, its status, and the action buttons
// that match the plan's status.
@Composable
internal fun BoardPlanStatusRow(
    board: VendorBoardPlanStatus,
    onOpenPlan: () -> Unit,
    onOpenUpdate: () -> Unit,
    onEditPlan: () -> Unit,
) {
    // Turns the status into a label and color pair: "submitted" gives "Awaiting Review" in
    // orangePrimary, while an unknown value such as "archived" falls through to "Draft" in
    // half-opacity text color.
    val (statusLabel, statusColor) = when (board.status) {
        "needs_changes" -> "Needs Changes" to errorRed
        "submitted" -> "Awaiting Review" to orangePrimary
        "approved" -> "Approved" to successGreen
        else -> "Draft" to lightOnBackground.copy(alpha = 0.5f)
    }

    // Stacks the label-and-buttons row above the optional rejection reason, with 6dp of vertical
    // padding between neighboring rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
    ) {
        // SpaceBetween keeps the text on the left and the buttons on the right; the left column
        // has weight 1f, so it takes the leftover width and the buttons keep their natural size.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Left: board label + status label
            Column(modifier = Modifier.weight(1f)) {
                // A blank label falls back to "Board", and a long label is cut to one line with an
                // ellipsis so it can't make the row taller.
                Text(
                    text = board.boardLabel.ifBlank { "Board" },
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                        color = lightOnBackground,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = statusLabel,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = statusColor,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }

            // Keeps an 8dp gap between the text column and the buttons even when the label fills
            // all of its space.
            Spacer(Modifier.width(8.dp))

            // Right: action buttons
            when (board.status) {
                "approved" -> {
                    // Approved plans get two actions side by side: viewing the plan and moving on
                    // to a status update.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(
                            onClick = onOpenPlan,
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = orangePrimary),
                        ) {
                            Text("View Plan", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                        }
                        Button(
                            onClick = onOpenUpdate,
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                        ) {
                            Text("Update Status", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                        }
                    }
                }
                "submitted" -> {
                    // Submitted plans offer only viewing, with a caption right-aligned under the
                    // button; there is no edit action.
                    Column(horizontalAlignment = Alignment.End) {
                        OutlinedButton(
                            onClick = onOpenPlan,
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = orangePrimary),
                        ) {
                            Text("View Plan", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                        }
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = "Pending review",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = orangePrimary.copy(alpha = 0.7f),
                            ),
                        )
                    }
                }
                else -> {
                    // draft or needs_changes — show Create/Edit Plan button
                    OutlinedButton(
                        onClick = onEditPlan,
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = if (board.status == "needs_changes") errorRed else orangePrimary,
                        ),
                    ) {
                        // One button covers both cases and calls onEditPlan: "Edit Plan" in
                        // errorRed for needs_changes, and otherwise "Create Plan" in
                        // orangePrimary, which includes unknown statuses.
                        Text(
                            text = if (board.status == "needs_changes") "Edit Plan" else "Create Plan",
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                        )
                    }
                }
            }
        }

        // Show rejection reason when needs_changes
        if (board.status == "needs_changes" && !board.rejectionReason.isNullOrBlank()) {
            // Shown only when the reason is neither null nor blank, which lets it be passed as the
            // Text string; other statuses never show a reason, even if one is set.
            Text(
                text = board.rejectionReason,
                style = MaterialTheme.typography.bodySmall.copy(color = errorRed),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
