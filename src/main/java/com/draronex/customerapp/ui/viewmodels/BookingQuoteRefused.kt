/*
 * Clears the quote loading flag only; no error message is set.
 */
package com.draronex.customerapp.ui.viewmodels

internal object BookingQuoteRefused : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingQuote = false)
}
