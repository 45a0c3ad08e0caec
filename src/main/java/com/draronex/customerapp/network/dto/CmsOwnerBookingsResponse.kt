/*
 * Pairs an owner's bookings with summary stats, which default to zeros.
 */
package com.draronex.customerapp.network.dto

data class CmsOwnerBookingsResponse(
    val bookings: List<CmsBooking> = emptyList(),
    val stats: CmsOwnerBookingsStats = CmsOwnerBookingsStats()
)
