/*
 * Stores the slot length in minutes as given, without bounds checks.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SetSlotMinutes(
    private val slotMinutes: Int,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(slotMinutes = slotMinutes)
}
