package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelCompleteRazorpayClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = true, error = null)
}
