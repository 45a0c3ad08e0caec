/*
 * Holds the result of creating a Razorpay order, or an error message.
 */
package com.draronex.customerapp.network.dto

data class CmsRazorpayOrderResponse(
    val orderId: String? = null,
    val amount: Long = 0,
    val currency: String = "INR",
    val keyId: String? = null,
    val error: String? = null,
)
