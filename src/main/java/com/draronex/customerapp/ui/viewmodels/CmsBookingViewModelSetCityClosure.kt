package com.draronex.customerapp.ui.viewmodels

internal class CmsBookingViewModelSetCityClosure(private val city: String?) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(selectedCity = city)
}
