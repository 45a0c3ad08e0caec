/*
 * Bid reply holding an ok flag, an amount, a message and biddingClosesAt as unparsed text.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorPlaceBidResponse(
    val ok: Boolean = false,
    val amount: Double = 0.0,
    @SerializedName("biddingClosesAt")
    val biddingClosesAt: String? = null,
    val message: String? = null
)
