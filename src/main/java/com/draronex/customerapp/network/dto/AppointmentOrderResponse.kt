/*
 * Order reply whose defaults leave ok false, currency INR, others null or zero.
 */
package com.draronex.customerapp.network.dto

data class AppointmentOrderResponse(
    val ok: Boolean = false,
    val orderId: String? = null,
    val amount: Long = 0,
    val currency: String = "INR",
    val keyId: String? = null,
    val message: String? = null
)
