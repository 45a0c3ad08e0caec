package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelLoadLocationsClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(cityLoading = true, error = null)
}
