/*
 * Passes an existing plan status's board id and label to the edit handler as a no-argument
 * callback, using the board id when the label is blank.
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.network.dto.VendorBoardPlanStatus

internal class EditBoardPlan(
    private val onEditPlan: (boardId: String, boardLabel: String) -> Unit,
    private val existingStatus: VendorBoardPlanStatus
) : () -> Unit {
    override fun invoke() {
        onEditPlan(existingStatus.boardId, existingStatus.boardLabel.ifBlank { existingStatus.boardId })
    }
}
