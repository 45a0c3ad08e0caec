package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import com.draronex.customerapp.network.dto.VendorPlanStage
import com.draronex.customerapp.repository.VendorOrderRepository

/**
 * Content of the plan's LazyColumn: the plan header, one row per stage, and a single status row
 * when there are no stages to list.
 */
internal class VendorPlanScreenVendorPlanScreenClosure3x1x2(
    private val stages: List<VendorPlanStage>,
    private val detail: VendorOrderRepository.BoardPlanDetail,
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        scope.item(content = VendorPlanScreenVendorPlanScreenClosure3x1x2x1(detail))
        scope.items(
            count = stages.size,
            contentType = VendorPlanScreenVendorPlanScreenInvokeInlinedItemsDefaultClosure3x1x2x3(
                VendorPlanScreenVendorPlanScreenInvokeInlinedItemsDefaultClosure3x1x2x1,
                stages,
            ),
            itemContent = VendorPlanScreenVendorPlanScreenInvokeInlinedItemsDefaultClosure3x1x2x4(stages),
        )
        // Shown when the plan has no stages.
        if (stages.isEmpty()) {
            scope.item {
                Text(
                    text = "No plan mapped for this product yet.",
                    style = typography.bodySmall,
                    color = colors.muted,
                )
            }
        }
    }
}
