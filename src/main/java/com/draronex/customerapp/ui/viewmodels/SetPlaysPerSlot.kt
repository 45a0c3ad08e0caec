/*
 * Stores the play count, raising zero or negatives to 1: SetPlaysPerSlot(-3) stores 1.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SetPlaysPerSlot(private val plays: Int) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(plays = plays.coerceAtLeast(1))
}
