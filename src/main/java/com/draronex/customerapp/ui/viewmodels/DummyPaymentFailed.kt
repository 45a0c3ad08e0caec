/*
 * Ends paying and shows the exception's message, or "Network error" when it has none.
 */
package com.draronex.customerapp.ui.viewmodels

internal class DummyPaymentFailed(private val e: Exception) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = false, error = e.message ?: "Network error")
}
