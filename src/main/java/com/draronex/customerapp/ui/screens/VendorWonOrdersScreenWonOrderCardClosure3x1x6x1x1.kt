package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.network.dto.VendorBoardPlanStatus

internal class VendorWonOrdersScreenWonOrderCardClosure3x1x6x1x1(
    private val onOpenPlan: (boardId: String) -> Unit,
    private val existingStatus: VendorBoardPlanStatus
) : () -> Unit {
    override fun invoke() {
        onOpenPlan(existingStatus.boardId)
    }
}
