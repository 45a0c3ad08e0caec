package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelClearFiltersClosure : (CmsBookingUiState) -> CmsBookingUiState {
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
