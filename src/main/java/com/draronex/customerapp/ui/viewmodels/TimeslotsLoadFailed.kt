/*
 * Clears whichever date was loading slots and shows the exception's message or "Network error".
 */
package com.draronex.customerapp.ui.viewmodels

internal class TimeslotsLoadFailed(private val e: Exception) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingSlotsForDate = null, error = e.message ?: "Network error")
}
