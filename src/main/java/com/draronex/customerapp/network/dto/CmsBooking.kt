package com.draronex.customerapp.network.dto

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and fields missing from JSON
 * keep these defaults.
 */
data class CmsBooking(
    val id: String = "",
    val locationId: String? = null,
    val locationName: String? = null,
    val slotDate: String? = null,
    val slotTime: String? = null,
    val bookingType: String? = null,
    val plays: Int? = null,
    val videoId: String? = null,
    val customerName: String? = null,
    val amount: Double = 0.0,
    val status: String? = null,
    val paymentId: String? = null,
    val createdAt: String? = null
)
