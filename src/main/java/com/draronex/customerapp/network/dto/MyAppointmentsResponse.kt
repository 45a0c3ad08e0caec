/*
 * Wraps a list of appointments with a success flag and an optional message.
 */
package com.draronex.customerapp.network.dto

data class MyAppointmentsResponse(
    val ok: Boolean = false,
    val appointments: List<MyAppointmentDto> = emptyList(),
    val message: String? = null
)
