/*
 * Callback that saves the edited plan through the view model.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

internal class SavePlanDraft(
    private val viewModel: VendorPlanUpdateViewModel,
    private val orderId: Int,
    private val boardId: String,
    private val stages: SnapshotStateList<EditStageState>,
    private val boardLabel: String
) : () -> Unit {
    override fun invoke() {
        // Stages are converted at call time, so the save uses the list's current contents; the
        // final argument is an empty lambda.
        viewModel.savePlan(orderId, boardId, buildStagesInput(stages), boardLabel, {})
    }
}
