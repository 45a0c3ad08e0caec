/*
 * Reducer for a successful wall fetch: ends loading and stores the returned locations, or an empty
 * list when the body is null.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsLocation

import retrofit2.Response

internal class WallsLoaded(
    private val resp: Response<List<CmsLocation>>,
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        val locs = resp.body().orEmpty()
        return it.copy(loadingLocations = false, locations = locs)
    }
}
