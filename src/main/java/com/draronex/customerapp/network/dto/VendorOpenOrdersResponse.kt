/*
 * Open-orders list payload with success flag and optional message text.
 */
package com.draronex.customerapp.network.dto

data class VendorOpenOrdersResponse(
    val ok: Boolean = false,
    val orders: List<VendorOpenOrder> = emptyList(),
    val message: String? = null,
)
