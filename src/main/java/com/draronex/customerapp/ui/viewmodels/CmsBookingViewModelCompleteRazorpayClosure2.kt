/*
 * Sends the booking request again with the Razorpay order, payment and signature filled in for
 * verification, then records the outcome in the view model's state.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsBookingRequest
import kotlinx.coroutines.CoroutineScope

internal class CmsBookingViewModelCompleteRazorpayClosure2(
    private val base: CmsBookingRequest,
    private val orderId: String?,
    private val paymentId: String,
    private val signature: String?,
    private val viewModel: CmsBookingViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Copying keeps every other booking field unchanged; the order id and signature may be
            // null.
            val resp = viewModel.api.verifyRazorpay(base.copy(razorpayOrderId = orderId, razorpayPaymentId = paymentId, razorpaySignature = signature))
            val body = resp.body()
            viewModel.update {
                // Step 5 needs an HTTP success, a body and its success flag; otherwise the error
                // comes from the body, then the error body, then the fallback text.
                if (resp.isSuccessful && body != null && body.success) it.copy(step = 5, paying = false, result = body)
                else it.copy(paying = false, error = body?.error ?: viewModel.errText(resp.errorBody(), "Booking could not be confirmed"))
            }
        } catch (e: Exception) {
            viewModel.update { it.copy(paying = false, error = e.message ?: "Network error") }
        } finally {
            // Runs after success, failure or an exception alike, so pendingRequest is always
            // cleared.
            viewModel.pendingRequest = null
        }
    }
}
