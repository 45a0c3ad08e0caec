/*
 * Sealed payment states for a coupon: idle, creating an order, ready with Razorpay order details,
 * success, or an error carrying a message.
 */
package com.draronex.customerapp.ui.viewmodels

sealed class CouponPaymentState {
    object Idle : CouponPaymentState()
    object CreatingOrder : CouponPaymentState()
    /**
     * Holds what a checkout needs, with the amount as a whole Long in paise rather than a
     * fractional value.
     */
    data class Ready(
        val keyId: String,
        val razorpayOrderId: String,
        val amountPaise: Long,
        val currency: String
    ) : CouponPaymentState()
    object Success : CouponPaymentState()
    data class Error(val message: String) : CouponPaymentState()
}
