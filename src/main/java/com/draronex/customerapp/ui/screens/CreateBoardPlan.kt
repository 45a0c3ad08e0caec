/*
 * Binds one board's id and label into a no-argument callback that passes both to the edit-plan
 * handler.
 */
package com.draronex.customerapp.ui.screens

internal class CreateBoardPlan(
    private val onEditPlan: (boardId: String, boardLabel: String) -> Unit,
    private val boardId: String,
    private val boardLabel: String
) : () -> Unit {
    override fun invoke() {
        onEditPlan(boardId, boardLabel)
    }
}
