/*
 * Reply to creating a coupon order: success flag, Razorpay order ID, amount, currency (INR by
 * default), key ID and optional message.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class CreateCouponOrderResponse(
    val ok: Boolean = false,
    @SerializedName("razorpayOrderId") val razorpayOrderId: String = "",
    val amount: Long = 0,
    val currency: String = "INR",
    val keyId: String = "",
    val message: String? = null,
)
