/*
 * Stores the wall search text as typed, without trimming or lower-casing.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SetWallSearch(private val query: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(searchQuery = query)
}
