/*
 * Removes the shown error message and leaves every other booking field unchanged.
 */
package com.draronex.customerapp.ui.viewmodels

internal object ClearBookingError : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(error = null)
}
