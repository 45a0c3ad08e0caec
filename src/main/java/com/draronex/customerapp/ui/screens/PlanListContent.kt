/*
 * Builds the LazyColumn content for a vendor production plan. A PlanListContent instance is
 * invoked with a LazyListScope. It emits a header card from vendorPlanHeader, then one item per
 * stage through planStageItem, with content types from PlanStageContentTypeAt wrapping
 * NoPlanStageContentType. It adds a plain text item only when the stage list is empty. The same
 * stages list backs the item count, the content-type lookup and each stage card, so every index
 * the scope hands back points into that list.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.VendorPlanStage
import com.draronex.customerapp.repository.VendorOrderRepository
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen

/**
 * Content of the plan's LazyColumn: the plan header, one row per stage, and a single status row
 * when there are no stages to list.
 */
internal class PlanListContent(
    private val stages: List<VendorPlanStage>,
    private val detail: VendorOrderRepository.BoardPlanDetail,
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    /**
     * The header is added first, so it is always the first item whether or not any stages follow.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        scope.item(content = vendorPlanHeader(detail))
        // count = stages.size keeps every index given to the content-type and item lambdas within
        // 0 until size. With zero stages this call adds nothing, and the empty-state text ends up
        // directly under the header.
        scope.items(
            count = stages.size,
            contentType = PlanStageContentTypeAt(
                NoPlanStageContentType,
                stages,
            ),
            itemContent = planStageItem(stages),
        )
        // Shown when the plan has no stages.
        if (stages.isEmpty()) {
            scope.item {
                Text(
                    text = "No plan mapped for this product yet.",
                    style = MaterialTheme.typography.bodySmall,
                    color = LightOnBackground.copy(alpha = 0.5f),
                )
            }
        }
    }
}

// Plan header: review status, the vendor's description, who submitted and reviewed it, and the review's notes.
internal fun vendorPlanHeader(
    detail: VendorOrderRepository.BoardPlanDetail
): @Composable LazyItemScope.() -> Unit = {
    val (label, color) = when (detail.status) {
        "needs_changes" -> "Needs Changes" to ErrorRed
        "submitted" -> "Awaiting Review" to OrangePrimary
        "approved" -> "Approved" to SuccessGreen
        else -> "Draft" to LightOnBackground.copy(alpha = 0.5f)
    }
    val muted = MaterialTheme.typography.bodySmall.copy(color = LightOnBackground.copy(alpha = 0.6f))
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = LightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(Modifier.padding(16.dp)) {
            // weight(1f) lets the title take the spare width, which pushes the status badge to the
            // right end of the row.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Production Plan",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall.copy(color = LightOnBackground, fontWeight = FontWeight.Bold)
                )
                // label and color come from the status mapping above. For example, "submitted"
                // shows "Awaiting Review" in OrangePrimary on a 12% alpha tint of the same color,
                // and any unmatched status falls back to "Draft".
                Text(
                    label,
                    modifier = Modifier
                        .background(color.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    style = MaterialTheme.typography.labelSmall.copy(color = color, fontWeight = FontWeight.Bold)
                )
            }
            // Each optional line below appears only when its value is non-null and not blank, so
            // strings that are empty or whitespace-only are skipped.
            detail.plan?.vendorDescription?.takeIf { it.isNotBlank() }?.let {
                Text(it, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodyMedium.copy(color = LightOnBackground))
            }
            detail.submittedByName?.takeIf { it.isNotBlank() }?.let { Text("Submitted by $it", modifier = Modifier.padding(top = 6.dp), style = muted) }
            detail.reviewedByName?.takeIf { it.isNotBlank() }?.let { Text("Reviewed by $it", modifier = Modifier.padding(top = 2.dp), style = muted) }
            detail.reviewNote?.takeIf { it.isNotBlank() }?.let { Text("Review note: $it", modifier = Modifier.padding(top = 6.dp), style = muted) }
            // The rejection reason is shown without a prefix, in ErrorRed, so it stands apart from
            // the muted lines above it.
            detail.rejectionReason?.takeIf { it.isNotBlank() }?.let {
                Text(it, modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodySmall.copy(color = ErrorRed))
            }
        }
    }
}

/**
 * Returns null for every stage, so all stage rows share the same content type.
 */
internal object NoPlanStageContentType : (VendorPlanStage) -> Any? {
    override fun invoke(stage: VendorPlanStage): Any? = null
}

/**
 * Adapts a per-stage content-type function to the index-based form that items() expects, looking
 * the stage up in the list it was given.
 */
internal class PlanStageContentTypeAt(
    private val contentType: (VendorPlanStage) -> Any?,
    private val stages: List<VendorPlanStage>,
) : (Int) -> Any? {
    /**
     * An index outside stages throws IndexOutOfBoundsException, which is why it must be paired
     * with count = stages.size.
     */
    override fun invoke(index: Int): Any? = contentType(stages[index])
}

/**
 * Maps each item index to a PlanStageCard for that stage; for example, index 2 renders stages[2].
 */
internal fun planStageItem(
    stages: List<VendorPlanStage>
): @Composable LazyItemScope.(Int) -> Unit = { PlanStageCard(stages[it]) }
