/*
 * Reducer for a thrown wall-load error: ends loading and shows the exception's message.
 */
package com.draronex.customerapp.ui.viewmodels

internal class WallsLoadFailed(private val e: Exception) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingLocations = false, error = e.message ?: "Network error")
}
