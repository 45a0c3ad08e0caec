package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelStartPaymentClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(error = "Complete all steps before paying.")
}
