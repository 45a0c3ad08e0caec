/*
 * Renders the body of a modal where a vendor answers a fine. A scrollable column shows a header,
 * the order and business, the category and amount, the reason, and evidence thumbnails, then
 * either an Approve/Reject pair or a rejection-reason form. showRejectFormState decides which
 * action area appears, and rejectReasonState holds the typed reason. Both are MutableState objects
 * supplied by the caller, so the caller owns and can reset them. Decisions go to
 * VendorOrdersViewModel.approveFine or rejectFine along with onResolved, and while
 * isSubmittingFineDecision is set, every action button is disabled.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.draronex.customerapp.network.dto.VendorFine
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.successGreen
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

/**
 * Body content for the fine-response modal. Renders a summary header,
 * order/category metadata, reason text, optional evidence photos, the
 * view model's decision error if any, and the Approve/Reject action pair
 * plus an optional reject-reason input.
 */
internal class VendorFineResponseModalContent(
    private val fine: VendorFine,
    private val vm: VendorOrdersViewModel,
    private val rejectReasonState: MutableState<String>,
    private val showRejectFormState: MutableState<Boolean>,
    private val onResolved: () -> Unit,
) {
    /**
     * Draws the whole modal body from the current fine, the view model's flags and the two
     * caller-owned states, and is re-run whenever any state it reads changes.
     */
    @Composable
    fun invoke(cardScope: ColumnScope) {
        // Reading both values during composition subscribes this composable to them, so typing a
        // reason or toggling the form recomposes the content.
        val rejectReasonText = rejectReasonState.value
        val isRejectFormOpen = showRejectFormState.value
        // The vertical scroll keeps a long reason, the photo row and the open rejection form
        // reachable when they exceed the modal's height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.ReportProblem,
                    contentDescription = null,
                    tint = errorRed,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Fine Raised",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = errorRed,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
            Spacer(Modifier.height(12.dp))
            // Builds an optional suffix. A businessName of "Spice Hub" gives " · Spice Hub", while
            // a null or blank name gives an empty string, so the line reads just "Order #42".
            val businessSuffix = fine.businessName
                ?.takeIf { it.isNotBlank() }
                ?.let { " · $it" }
                .orEmpty()
            Text(
                text = "Order #${fine.orderId}$businessSuffix",
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = lightOnBackground,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Picks the category label in three steps: a non-blank customCategory wins, then
                // FINE_CATEGORY_LABELS looked up by category, then the raw category string. For
                // example, a customCategory of "  " is blank, so the label falls through to the
                // lookup.
                Text(
                    text = fine.customCategory?.takeIf { it.isNotBlank() }
                        ?: FINE_CATEGORY_LABELS[fine.category]
                        ?: fine.category,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = lightOnBackground.copy(alpha = 0.7f),
                    ),
                )
                // Shows the amount after the rupee sign, formatted by formatIndianAmount,
                // right-aligned against the category by SpaceBetween.
                Text(
                    text = "₹${formatIndianAmount(fine.amount)}",
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = errorRed,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
            Spacer(Modifier.height(10.dp))
            Text(
                text = fine.reason,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = lightOnBackground,
                ),
            )
            // The spacer sits inside the check, so a fine with no evidence leaves no extra gap
            // under the reason.
            if (fine.evidenceUrls.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each URL is loaded asynchronously by Coil into an 80dp square cropped to
                    // fill. The dark rounded background is drawn behind the image, so it shows
                    // while the image is absent.
                    items(fine.evidenceUrls) { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = "Fine evidence",
                            modifier = Modifier
                                .size(80.dp)
                                .background(Color(0xFF2A2520), RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }

            // The view model's decision error is read on each composition and shown only when it
            // is non-blank, just above the actions.
            if (vm.fineDecisionError.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(
                    text = vm.fineDecisionError,
                    style = MaterialTheme.typography.bodySmall.copy(color = errorRed),
                )
            }

            Spacer(Modifier.height(16.dp))

            // This single flag swaps the whole action area between the button pair and the
            // rejection form. Only one of the two is ever composed.
            if (!isRejectFormOpen) {
                // Primary actions row: Approve (green) + Reject (red outlined).
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Reject submits nothing. It only sets the shared flag, which recomposes this
                    // content into the reason form.
                    OutlinedButton(
                        onClick = { showRejectFormState.value = true },
                        modifier = Modifier.weight(1f),
                        enabled = !vm.isSubmittingFineDecision,
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = errorRed,
                        ),
                    ) {
                        Text("Reject", color = errorRed, fontWeight = FontWeight.SemiBold)
                    }
                    // Approve sends the decision at once, with no confirmation step, and passes
                    // onResolved to the view model.
                    Button(
                        onClick = { vm.approveFine(fine, onResolved) },
                        modifier = Modifier.weight(1f),
                        enabled = !vm.isSubmittingFineDecision,
                        colors = ButtonDefaults.buttonColors(containerColor = successGreen),
                    ) {
                        Text(
                            if (vm.isSubmittingFineDecision) "Working…" else "Approve",
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            } else {
                // Reject reason input + confirm button.
                OutlinedTextField(
                    value = rejectReasonText,
                    onValueChange = { rejectReasonState.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Reason for rejection") },
                    maxLines = 4,
                    minLines = 2,
                )
                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Back closes the form without clearing rejectReasonState, so reopening it
                    // shows the text typed earlier.
                    OutlinedButton(
                        onClick = { showRejectFormState.value = false },
                        modifier = Modifier.weight(1f),
                        enabled = !vm.isSubmittingFineDecision,
                    ) {
                        Text("Back")
                    }
                    // The click reads rejectReasonState at tap time, while enablement uses the
                    // snapshot taken at composition. A whitespace-only reason keeps the button
                    // disabled, but a valid reason is passed untrimmed.
                    Button(
                        onClick = { vm.rejectFine(fine, rejectReasonState.value, onResolved) },
                        modifier = Modifier.weight(1f),
                        enabled = !vm.isSubmittingFineDecision && rejectReasonText.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = errorRed),
                    ) {
                        // The label switches to "Working…" while a decision is in flight, matching
                        // the Approve button's behaviour.
                        Text(
                            if (vm.isSubmittingFineDecision) "Working…" else "Confirm Reject",
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
