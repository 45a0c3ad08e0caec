/*
 * Vendor bid history payload: success flag, bid list, optional message.
 */
package com.draronex.customerapp.network.dto

data class VendorMyBidsResponse(
    val ok: Boolean = false,
    val bids: List<VendorBidHistoryItem> = emptyList(),
    val message: String? = null,
)
