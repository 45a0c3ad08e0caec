/*
 * Reducer marking walls as loading and clearing any earlier error.
 */
package com.draronex.customerapp.ui.viewmodels

internal object WallsLoading : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingLocations = true, error = null)
}
