/*
 * Sets both price bounds at once; either may be null, as ClearWallFilters sets them.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SelectPriceRange(private val lo: Int?, private val hi: Int?) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(priceLo = lo, priceHi = hi)
}
