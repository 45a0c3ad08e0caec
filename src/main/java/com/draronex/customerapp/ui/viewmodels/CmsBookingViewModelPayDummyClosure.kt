package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelPayDummyClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = true, error = null)
}
