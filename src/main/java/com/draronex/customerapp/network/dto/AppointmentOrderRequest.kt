/*
 * Carries the amount and category for an appointment order, both required.
 */
package com.draronex.customerapp.network.dto

data class AppointmentOrderRequest(
    val amount: Int,
    val category: String
)
