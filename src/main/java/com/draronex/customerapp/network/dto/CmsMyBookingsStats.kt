/*
 * Holds the total, spent and walls figures, each zero when it is absent from the data.
 */
package com.draronex.customerapp.network.dto

data class CmsMyBookingsStats(
    val total: Int = 0,
    val spent: Double = 0.0,
    val walls: Int = 0
)
