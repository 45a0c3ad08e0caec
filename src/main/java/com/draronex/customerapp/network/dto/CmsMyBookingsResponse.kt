/*
 * Wraps a list of bookings with summary stats; when absent, these fall back to an empty list and
 * all-zero stats.
 */
package com.draronex.customerapp.network.dto

data class CmsMyBookingsResponse(
    val bookings: List<CmsBooking> = emptyList(),
    val stats: CmsMyBookingsStats = CmsMyBookingsStats()
)
