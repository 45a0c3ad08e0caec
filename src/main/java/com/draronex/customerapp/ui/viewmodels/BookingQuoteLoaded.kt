/*
 * Stores the response body as the quote and ends loading; a null body leaves the quote null.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsBookingQuoteResponse

import retrofit2.Response

internal class BookingQuoteLoaded(
    private val resp: Response<CmsBookingQuoteResponse>,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(quote = resp.body(), loadingQuote = false)
}
