/*
 * Reducer for a wall fetch the server refused: ends loading and shows the text errText builds from
 * the error body and a default message.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsLocation

import retrofit2.Response

internal class WallsRefused(
    private val viewModel: CmsBookingViewModel,
    private val resp: Response<List<CmsLocation>>,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) =
        it.copy(
            loadingLocations = false,
            error = viewModel.errText(resp.errorBody(), "Could not load walls")
        )
}
