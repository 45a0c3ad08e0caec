package com.draronex.customerapp.ui.viewmodels

internal class CmsBookingViewModelPayDummyClosure2x3(private val e: Exception) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = false, error = e.message ?: "Network error")
}
