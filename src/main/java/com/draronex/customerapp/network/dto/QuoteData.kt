/*
 * Quote details carried inside QuoteByPhoneResponse, with amount and discountAmount kept as
 * strings that default to empty.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class QuoteData(
    val customerName: String = "",
    val phoneNumber: String = "",
    val quoteId: String = "",
    val amount: String = "",
    @SerializedName("discountAmount") val discountAmount: String = ""
)
