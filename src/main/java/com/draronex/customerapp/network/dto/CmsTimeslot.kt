/*
 * Holds one time slot's state; every field has a default, so a slot with missing values reads as
 * unavailable, unbooked, free of charge and one hour remaining.
 */
package com.draronex.customerapp.network.dto

data class CmsTimeslot(
    val time: String = "",
    val available: Boolean = false,
    val booked: Boolean = false,
    val remainingSeconds: Int = 3600,
    val past: Boolean = false,
    val closed: Boolean = false,
    val price: Double = 0.0,
    val peak: Boolean = false,
)
