package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelStartPaymentClosure3x3 : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = false)
}
