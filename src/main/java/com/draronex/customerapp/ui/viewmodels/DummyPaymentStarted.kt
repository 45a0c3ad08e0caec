/*
 * Turns paying on and clears any earlier error message.
 */
package com.draronex.customerapp.ui.viewmodels

internal object DummyPaymentStarted : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = true, error = null)
}
