package com.draronex.customerapp.ui.viewmodels

internal object CmsBookingViewModelUploadVideoClosure3 : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        return it.copy(uploading = true, error = null)
    }
}
