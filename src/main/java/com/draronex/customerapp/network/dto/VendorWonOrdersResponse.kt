/*
 * Wraps the vendor's won orders, and a missing orders key gives an empty list.
 */
package com.draronex.customerapp.network.dto

data class VendorWonOrdersResponse(
    val ok: Boolean = false,
    val orders: List<VendorWonOrder> = emptyList(),
    val message: String? = null,
)
