/*
 * Sets the active date only; slots and selections stay as they were.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SelectActiveDate(private val date: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(activeDate = date)
}
