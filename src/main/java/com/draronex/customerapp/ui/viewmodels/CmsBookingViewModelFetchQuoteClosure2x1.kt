package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsBookingQuoteResponse

import retrofit2.Response

internal class CmsBookingViewModelFetchQuoteClosure2x1(
    private val resp: Response<CmsBookingQuoteResponse>,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(quote = resp.body(), loadingQuote = false)
}
