/*
 * Holds one entry of a bid history list as Gson decodes it, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves zero, empty or null.
 */
data class VendorBidHistoryItem(
    @SerializedName("bid_id") val bidId: Int = 0,
    @SerializedName("order_id") val orderId: Int = 0,
    val amount: Double = 0.0,
    @SerializedName("created_at") val createdAt: String = "",
    val status: String = "",
    @SerializedName("business_name") val businessName: String = "",
    @SerializedName("current_lowest_bid") val currentLowestBid: Double? = null,
    @SerializedName("bidding_closes_at") val biddingClosesAt: String? = null
)
