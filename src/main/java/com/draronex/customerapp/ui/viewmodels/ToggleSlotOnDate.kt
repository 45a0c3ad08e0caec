/*
 * Toggles the time in that date's chosen slots: an absent time is added, a present one removed.
 * Removing the last time leaves an empty entry for the date.
 */
package com.draronex.customerapp.ui.viewmodels

internal class ToggleSlotOnDate(
    private val date: String,
    private val time: String
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        val cur = it.selectedSlotsByDate[date].orEmpty()
        val next = if (time in cur) cur - time else cur + time
        return it.copy(selectedSlotsByDate = it.selectedSlotsByDate + (date to next))
    }
}
