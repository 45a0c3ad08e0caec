/*
 * Carries one order's details as read from JSON by Gson: its boards plus the bidding and award
 * state. Annotated fields take snake_case keys, while address and boards match by name.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and any key missing
 * from the JSON keeps its default. The nullable amounts and times let "absent" differ from zero or
 * empty.
 */
data class VendorOrderDetail(
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("board_count") val boardCount: Int = 0,
    @SerializedName("business_name") val businessName: String = "",
    val address: String = "",
    val boards: List<VendorBoardSpec> = emptyList(),
    @SerializedName("bidding_status") val biddingStatus: String = "",
    @SerializedName("bidding_min_amount") val biddingMinAmount: Double = 0.0,
    @SerializedName("bidding_released_at") val biddingReleasedAt: String = "",
    // May be null or missing.
    @SerializedName("bidding_closes_at") val biddingClosesAt: String? = null,
    @SerializedName("current_lowest_bid") val currentLowestBid: Double? = null,
    @SerializedName("max_next_bid") val maxNextBid: Double = 0.0,
    @SerializedName("bid_count") val bidCount: Int = 0,
    @SerializedName("awarded_vendor_name") val awardedVendorName: String = "",
    @SerializedName("awarded_bid_amount") val awardedBidAmount: Double? = null,
    @SerializedName("awarded_at") val awardedAt: String? = null,
)
