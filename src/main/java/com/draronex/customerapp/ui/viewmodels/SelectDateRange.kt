/*
 * Sets the range and makes its start the active date. It also empties the loaded and chosen slots,
 * so no slots from earlier dates remain.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SelectDateRange(private val startDate: String, private val endDate: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(
        startDate = startDate,
        endDate = endDate,
        activeDate = startDate,
        slotsByDate = emptyMap(),
        selectedSlotsByDate = emptyMap(),
    )
}
