package com.draronex.customerapp.ui.viewmodels

internal class CmsBookingViewModelSetDateRangeClosure(private val startDate: String, private val endDate: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(
        startDate = startDate,
        endDate = endDate,
        activeDate = startDate,
        slotsByDate = emptyMap(),
        selectedSlotsByDate = emptyMap(),
    )
}
