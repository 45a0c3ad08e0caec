/*
 * Clears the loading marker whatever date it names, not just the refused one. It shows errText of
 * the error body, with "Could not load slots" as fallback.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsTimeslot
import retrofit2.Response

internal class TimeslotsRefused(private val viewModel: CmsBookingViewModel, private val resp: Response<List<CmsTimeslot>>) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(loadingSlotsForDate = null, error = viewModel.errText(resp.errorBody(), "Could not load slots"))
}
