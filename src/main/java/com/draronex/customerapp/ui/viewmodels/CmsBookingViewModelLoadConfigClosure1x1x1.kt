package com.draronex.customerapp.ui.viewmodels

internal class CmsBookingViewModelLoadConfigClosure1x1x1(
    private val slotMinutes: Int,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(slotMinutes = slotMinutes)
}
