package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelFetchQuoteClosure2x2 : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingQuote = false)
}
