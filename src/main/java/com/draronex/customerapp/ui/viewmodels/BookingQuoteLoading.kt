/*
 * Turns on the quote loading flag; the current quote is left in place.
 */
package com.draronex.customerapp.ui.viewmodels

internal object BookingQuoteLoading : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingQuote = true)
}
