/*
 * Moves to step 5, ends paying and stores the booking result the server returned.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsBookingResult

internal class DummyPaymentBooked(private val rb: CmsBookingResult) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(step = 5, paying = false, result = rb)
}
