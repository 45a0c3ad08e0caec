/*
 * Moves to the given step and clears the error; the step is not range-checked.
 */
package com.draronex.customerapp.ui.viewmodels

internal class GoToBookingStep(
    private val step: Int,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(step = step, error = null)
}
