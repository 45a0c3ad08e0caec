/*
 * Wraps one reply: an ok flag, an optional order and an optional message.
 */
package com.draronex.customerapp.network.dto

data class VendorOrderDetailResponse(
    val ok: Boolean = false,
    val order: VendorOrderDetail? = null,
    val message: String? = null,
)
