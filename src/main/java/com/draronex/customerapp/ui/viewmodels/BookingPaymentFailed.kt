/*
 * Ends paying and shows the failure message; a blank message becomes "Payment cancelled."
 */
package com.draronex.customerapp.ui.viewmodels

internal class BookingPaymentFailed(private val message: String) : (CmsBookingUiState) -> CmsBookingUiState {
    override fun invoke(it: CmsBookingUiState) = it.copy(paying = false, error = message.ifBlank { "Payment cancelled." })
}
