/*
 * Wraps an existing plan status as a no-argument callback that passes only its board id to the
 * open-plan handler.
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.network.dto.VendorBoardPlanStatus

internal class OpenBoardPlan(
    private val onOpenPlan: (boardId: String) -> Unit,
    private val existingStatus: VendorBoardPlanStatus
) : () -> Unit {
    override fun invoke() {
        onOpenPlan(existingStatus.boardId)
    }
}
