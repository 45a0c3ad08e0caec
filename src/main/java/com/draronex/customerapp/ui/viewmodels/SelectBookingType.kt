/*
 * Stores the chosen booking type string as given, with no validation.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SelectBookingType(private val type: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(bookingType = type)
}
