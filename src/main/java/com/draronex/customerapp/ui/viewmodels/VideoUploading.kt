/*
 * Turns uploading on and clears the error; UploadBookingVideo lowers the flag again.
 */
package com.draronex.customerapp.ui.viewmodels

internal object VideoUploading : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        return it.copy(uploading = true, error = null)
    }
}
