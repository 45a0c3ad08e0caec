package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelClearErrorClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(error = null)
}
