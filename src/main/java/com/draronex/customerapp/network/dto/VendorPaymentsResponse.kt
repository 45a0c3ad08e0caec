/*
 * Wraps a payments list with an ok flag and optional message.
 */
package com.draronex.customerapp.network.dto

data class VendorPaymentsResponse(
    val ok: Boolean = false,
    val payments: List<VendorPayment> = emptyList(),
    val message: String? = null
)
