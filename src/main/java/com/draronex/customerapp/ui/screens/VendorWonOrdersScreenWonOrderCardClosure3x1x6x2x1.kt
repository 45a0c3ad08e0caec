package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.network.dto.VendorBoardPlanStatus

internal class VendorWonOrdersScreenWonOrderCardClosure3x1x6x2x1(
    private val onOpenUpdate: (boardId: String) -> Unit,
    private val existingStatus: VendorBoardPlanStatus
) : () -> Unit {
    override fun invoke() {
        onOpenUpdate(existingStatus.boardId)
    }
}
