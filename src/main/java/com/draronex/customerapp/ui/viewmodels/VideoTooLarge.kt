/*
 * Shows the size limit error; uploading and any stored video are left unchanged.
 */
package com.draronex.customerapp.ui.viewmodels

internal object VideoTooLarge : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        return it.copy(error = "Video must be 500MB or smaller.")
    }
}
