/*
 * Carries the Razorpay payment, order and signature values from a coupon payment so they can be
 * verified.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so all three values must be given.
 */
data class VerifyCouponPaymentRequest(
    @SerializedName("razorpay_payment_id") val razorpayPaymentId: String,
    @SerializedName("razorpay_order_id") val razorpayOrderId: String,
    @SerializedName("razorpay_signature") val razorpaySignature: String,
)
