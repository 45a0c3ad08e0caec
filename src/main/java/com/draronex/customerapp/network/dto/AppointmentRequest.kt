/*
 * Request body for booking an appointment, carrying the product, the customer's contact details,
 * the time slot and the payment details; Gson writes the annotated fields under snake_case JSON
 * keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * The payment id must always be given, while the order id and signature default to null, and
 * amount defaults to 0.
 */
data class AppointmentRequest(
    val category: String,
    @SerializedName("product_name") val productName: String,
    val requirement: String,
    val name: String,
    val phone: String,
    val date: String,
    @SerializedName("time_slot") val timeSlot: String,
    val amount: Int = 0,
    @SerializedName("razorpay_payment_id") val razorpayPaymentId: String,
    @SerializedName("razorpay_order_id") val razorpayOrderId: String? = null,
    @SerializedName("razorpay_signature") val razorpaySignature: String? = null,
    @SerializedName("is_dummy_payment") val isDummyPayment: Boolean = false
)
