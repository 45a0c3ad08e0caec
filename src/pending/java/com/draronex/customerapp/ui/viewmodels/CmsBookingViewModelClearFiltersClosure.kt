package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelClearFiltersClosure : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(
        selectedCategories = emptySet(),
        selectedSizes = emptySet(),
        selectedProduction = emptySet(),
        selectedInstall = emptySet(),
        selectedDesign = emptySet(),
        priceMin = null,
        priceMax = null,
    )
}
