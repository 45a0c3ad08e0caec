/*
 * Outcome of verifying a coupon payment, with a success flag and an optional message.
 */
package com.draronex.customerapp.network.dto

data class VerifyCouponPaymentResponse(
    val ok: Boolean = false,
    val message: String? = null,
)
