package com.draronex.customerapp.ui.viewmodels

internal class CmsBookingViewModelSetActiveDateClosure(private val date: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(activeDate = date)
}
