/*
 * Marks slots as loading for this date and clears any earlier error.
 */
package com.draronex.customerapp.ui.viewmodels

internal class TimeslotsLoading(private val date: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingSlotsForDate = date, error = null)
}
