package com.draronex.customerapp.network.dto

// ---- Bookings ----

data class CmsBookingResult(
    val success: Boolean = false,
    val bookingId: String? = null,
    val bookingIds: List<String> = emptyList(),
    val count: Int = 0,
    val slotDate: String? = null,
    val slotTimes: List<String> = emptyList(),
    val slotTime: String? = null,
    val customerName: String? = null,
    val amount: Double = 0.0,
    val paymentId: String? = null,
    val locationName: String? = null,
    val error: String? = null
)
