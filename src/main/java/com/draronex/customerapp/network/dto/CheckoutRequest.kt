package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Checkout request: items + name + phone (+ address).
 *
 * @param walletAmountApplied Optional: amount from wallet to apply.
 */
data class CheckoutRequest(
    val items: List<CartItemRequest>,
    val name: String,
    val phone: String,
    val address: String? = null,
    @SerializedName("razorpay_payment_id") val razorpayPaymentId: String? = null,
    val walletAmountApplied: Double? = null,
)
