/*
 * Shows an error asking the customer to complete every step before paying.
 */
package com.draronex.customerapp.ui.viewmodels

internal object BookingStepsIncomplete : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(error = "Complete all steps before paying.")
}
