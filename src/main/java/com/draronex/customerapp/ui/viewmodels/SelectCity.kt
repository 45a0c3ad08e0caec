/*
 * Sets the selected city; null leaves no city selected.
 */
package com.draronex.customerapp.ui.viewmodels

internal class SelectCity(private val city: String?) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(selectedCity = city)
}
