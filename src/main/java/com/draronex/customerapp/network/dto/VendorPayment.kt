/*
 * Holds one vendor payment, mapping snake_case JSON keys onto camelCase properties.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys leave zero, empty values or a null releasedAt.
 */
data class VendorPayment(
    @SerializedName("payment_id")
    val paymentId: Int = 0,
    @SerializedName("order_id")
    val orderId: Int = 0,
    @SerializedName("business_name")
    val businessName: String = "",
    val amount: Double = 0.0,
    @SerializedName("awarded_bid_amount")
    val awardedBidAmount: Double = 0.0,
    @SerializedName("image_urls")
    val imageUrls: List<String> = emptyList(),
    val note: String = "",
    @SerializedName("released_at")
    val releasedAt: String? = null
)
