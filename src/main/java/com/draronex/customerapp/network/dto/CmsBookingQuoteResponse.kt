/*
 * Carries a booking quote with day counts, dates, units, total seconds and amount, each defaulting
 * when absent.
 */
package com.draronex.customerapp.network.dto

data class CmsBookingQuoteResponse(
    val requestedDays: Int = 0,
    val daysBooked: Int = 0,
    val dates: List<String> = emptyList(),
    val units: Int = 0,
    val totalSeconds: Int = 0,
    val amount: Double = 0.0,
    val currency: String = "INR",
    val error: String? = null
)
