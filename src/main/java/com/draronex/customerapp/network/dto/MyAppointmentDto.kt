/*
 * One appointment from the server, with snake_case JSON keys mapped onto camelCase properties by
 * Gson.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so fields missing from the JSON keep these values, with status
 * starting as "pending".
 */
data class MyAppointmentDto(
    val id: String = "",
    val category: String = "",
    @SerializedName("product_name") val productName: String = "",
    val requirement: String = "",
    val date: String = "",
    @SerializedName("time_slot") val timeSlot: String = "",
    val amount: Double = 0.0,
    val status: String = "pending",
    @SerializedName("created_at") val createdAt: String = ""
)
