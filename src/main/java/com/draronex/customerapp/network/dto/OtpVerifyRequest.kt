/*
 * Request body for checking a one-time code, where requestId may be left null.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class OtpVerifyRequest(
    @SerializedName("phoneNumber") val phoneNumber: String,
    val otp: String,
    val requestId: String? = null
)
