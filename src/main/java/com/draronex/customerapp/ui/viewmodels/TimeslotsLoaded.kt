/*
 * Stores this date's slots, using an empty list for a null body. The loading marker clears only if
 * it still names this date, so a later request stays marked.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsTimeslot
import retrofit2.Response

internal class TimeslotsLoaded(private val date: String, private val resp: Response<List<CmsTimeslot>>) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(
        loadingSlotsForDate = if (it.loadingSlotsForDate == date) null else it.loadingSlotsForDate,
        slotsByDate = it.slotsByDate + (date to (resp.body() ?: emptyList())),
    )
}
