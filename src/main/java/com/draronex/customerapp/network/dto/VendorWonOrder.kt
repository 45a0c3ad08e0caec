/*
 * Describes one order awarded to the vendor, read from JSON that uses snake_case keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent keys read as zero, empty text or no boards.
 */
data class VendorWonOrder(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("board_count") val boardCount: Int = 0,
    @SerializedName("business_name") val businessName: String = "",
    val address: String = "",
    val boards: List<VendorBoardInfo> = emptyList(),
    @SerializedName("awarded_bid_amount") val awardedBidAmount: Double = 0.0,
    @SerializedName("awarded_at") val awardedAt: String = "",
)
