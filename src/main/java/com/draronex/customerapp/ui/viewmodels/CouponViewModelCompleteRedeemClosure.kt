/*
 * Verifies a finished coupon payment with the backend and writes Success or an Error message into
 * the model's payment state. It runs as a suspend function of a coroutine scope, and the model's
 * pending quote ID is cleared whatever the outcome.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.VerifyCouponPaymentRequest
import kotlinx.coroutines.CoroutineScope

internal class CouponViewModelCompleteRedeemClosure(
    private val razorpayOrderId: String?,
    private val razorpaySignature: String?,
    private val model: CouponViewModel,
    private val razorpayPaymentId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val orderId = razorpayOrderId
            val sig = razorpaySignature
            // Order ID and signature must both be non-blank; this early return still runs the
            // finally block.
            if (orderId.isNullOrBlank() || sig.isNullOrBlank()) {
                model._paymentState.value = CouponPaymentState.Error("Payment verification data missing.")
                return
            }
            val resp = model.api.verifyCouponPayment(
                VerifyCouponPaymentRequest(razorpayPaymentId, orderId, sig)
            )
            val body = resp.body()
            // Success needs both an HTTP success status and ok == true in the body; a null body
            // counts as failure.
            if (resp.isSuccessful && body?.ok == true) {
                model._paymentState.value = CouponPaymentState.Success
            } else {
                model._paymentState.value = CouponPaymentState.Error(body?.message ?: "Payment verification failed.")
            }
        } catch (e: Exception) {
            model._paymentState.value = CouponPaymentState.Error(e.message ?: "Payment verification failed.")
        } finally {
            model.pendingPaymentQuoteId = null
        }
    }
}
