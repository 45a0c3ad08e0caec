/*
 * Summary counts and revenue for bookings, each zero by default.
 */
package com.draronex.customerapp.network.dto

data class CmsOwnerBookingsStats(
    val total: Int = 0,
    val revenue: Double = 0.0,
    val pending: Int = 0
)
