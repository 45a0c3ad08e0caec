/*
 * Ends paying and shows the exception's message, or "Network error" if the message is null.
 */
package com.draronex.customerapp.ui.viewmodels

internal class PaymentOrderFailed(
    private val exception: Exception
) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState): CmsBookingUiState {
        return it.copy(paying = false, error = exception.message ?: "Network error")
    }
}
