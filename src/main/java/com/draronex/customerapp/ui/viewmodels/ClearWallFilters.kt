/*
 * Empties the five wall filter sets and both price bounds; search text, city and selected walls
 * stay untouched.
 */
package com.draronex.customerapp.ui.viewmodels

internal object ClearWallFilters : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(
        fLocality = emptySet(),
        fPincode = emptySet(),
        fDisplay = emptySet(),
        fInstall = emptySet(),
        fVenue = emptySet(),
        priceLo = null,
        priceHi = null,
    )
}
