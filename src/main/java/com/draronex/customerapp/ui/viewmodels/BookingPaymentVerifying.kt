/*
 * Turns the paying flag on and clears any shown error message.
 */
package com.draronex.customerapp.ui.viewmodels

internal object BookingPaymentVerifying : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = true, error = null)
}
