package com.draronex.customerapp.network.dto

/** Request that creates a Razorpay order for a booking. */
data class CmsRazorpayOrderRequest(
    val slotDate: String? = null,
    /** Selected slot times. */
    val slotTimes: List<String>? = null,
    val slotTime: String? = null,
    // ── Schedule (multi-day) fields ───────────────────────────────────────
    val startDate: String? = null,
    val endDate: String? = null,
    /** Map of date-string → list of slot times for that day. */
    val slotsByDate: Map<String, List<String>>? = null,
    val videoId: String? = null,
    val locations: List<String>? = null,
    val locationId: String? = null,
    val bookingType: String? = null,
    val plays: Int? = null,
)
