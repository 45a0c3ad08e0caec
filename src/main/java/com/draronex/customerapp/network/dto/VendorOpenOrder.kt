/*
 * One order open to vendor bidding, decoded by Gson; SerializedName maps snake_case JSON keys, and
 * every field's default covers keys the response omits.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Only currentLowestBid and biddingClosesAt default to null, so their absence differs from a zero
 * amount or empty text.
 */
data class VendorOpenOrder(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("board_count") val boardCount: Int = 0,
    @SerializedName("business_name") val businessName: String = "",
    val address: String = "",
    val boards: List<VendorBoardInfo> = emptyList(),
    @SerializedName("bidding_min_amount") val biddingMinAmount: Double = 0.0,
    @SerializedName("current_lowest_bid") val currentLowestBid: Double? = null,
    @SerializedName("max_next_bid") val maxNextBid: Double = 0.0,
    @SerializedName("bid_count") val bidCount: Int = 0,
    @SerializedName("bidding_closes_at") val biddingClosesAt: String? = null,
    @SerializedName("bidding_released_at") val biddingReleasedAt: String = "",
)
