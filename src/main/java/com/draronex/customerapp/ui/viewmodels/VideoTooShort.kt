/*
 * Shows the minimum length error; no other booking field changes.
 */
package com.draronex.customerapp.ui.viewmodels

internal object VideoTooShort : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        return it.copy(error = "Video must be at least 10 seconds long.")
    }
}
