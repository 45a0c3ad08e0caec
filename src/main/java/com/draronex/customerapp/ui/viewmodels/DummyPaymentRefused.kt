/*
 * Ends paying after a refused booking and shows the body's error if present. Otherwise it shows
 * what errText makes of the error body, with "Booking failed" as fallback.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsBookingResult
import retrofit2.Response

internal class DummyPaymentRefused(private val rb: CmsBookingResult?, private val viewModel: CmsBookingViewModel, private val resp: Response<CmsBookingResult>) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(
        paying = false,
        error = rb?.error ?: viewModel.errText(resp.errorBody(), "Booking failed"),
    )
}
