package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelFetchQuoteClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingQuote = true)
}
