/*
 * Packages save-then-submit as a Function0, so an instance can serve as a no-argument click
 * handler while carrying its order, board and stage data.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

internal class SubmitPlanForReview(
    private val vm: VendorPlanUpdateViewModel,
    private val orderId: Int,
    private val boardId: String,
    private val stages: SnapshotStateList<EditStageState>,
    private val boardLabel: String,
    private val onBack: () -> Unit,
) : Function0<Unit> {
    // Saves the plan, then submits it and goes back once submission succeeds.
    override fun invoke() {
        // Stages are converted when invoked, so the list's current contents are saved.
        vm.savePlan(orderId, boardId, buildStagesInput(stages), boardLabel) {
            // Submission starts only inside save's callback, never before it.
            vm.submitPlan(orderId, boardId) {
                onBack()
            }
        }
    }
}
