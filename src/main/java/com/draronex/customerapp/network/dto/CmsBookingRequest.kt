/*
 * Carries the fields of a booking submission, all nullable and defaulting to null, so a caller
 * sets only those it needs.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * The three payment fields are read and written under snake_case keys through SerializedName.
 * Every other field uses its Kotlin property name as its key.
 */
data class CmsBookingRequest(
    val videoId: String? = null,
    val slotDate: String? = null,
    val slotTimes: List<String>? = null,
    val slotTime: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val slotsByDate: Map<String, List<String>>? = null,
    val locations: List<String>? = null,
    val locationId: String? = null,
    val bookingType: String? = null,
    val plays: Int? = null,
    val screenCode: String? = null,
    val screenCodes: Map<String, String>? = null,
    val wallPhoto: String? = null,
    val idPhoto: String? = null,
    @SerializedName("razorpay_order_id") val razorpayOrderId: String? = null,
    @SerializedName("razorpay_payment_id") val razorpayPaymentId: String? = null,
    @SerializedName("razorpay_signature") val razorpaySignature: String? = null
)
