/*
 * States of cart checkout observed by the UI: idle, loading, a placed order with an optional id,
 * an error message, or a payment request in paise.
 */
package com.draronex.customerapp.ui.viewmodels

sealed class CartCheckoutState {
    object Idle    : CartCheckoutState()
    object Loading : CartCheckoutState()
    data class Success(val orderId: Int?) : CartCheckoutState()
    data class Error(val message: String) : CartCheckoutState()
    /** Payment required — UI should launch Razorpay checkout */
    data class PaymentReady(val amountPaise: Long, val name: String, val phone: String) : CartCheckoutState()
}
