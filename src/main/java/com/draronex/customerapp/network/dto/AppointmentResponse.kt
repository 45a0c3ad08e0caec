/*
 * Booking reply read by Gson; every field has a default, so ok stays false unless sent.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class AppointmentResponse(
    val ok: Boolean = false,
    @SerializedName("appointment_id") val appointmentId: String? = null,
    val message: String? = null,
    val error: String? = null
)
