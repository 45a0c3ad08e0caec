package com.draronex.customerapp.ui.screens

internal class VendorWonOrdersScreenWonOrderCardClosure3x1x6x4x2x1(
    private val onEditPlan: (boardId: String, boardLabel: String) -> Unit,
    private val boardId: String,
    private val boardLabel: String
) : () -> Unit {
    override fun invoke() {
        onEditPlan(boardId, boardLabel)
    }
}
