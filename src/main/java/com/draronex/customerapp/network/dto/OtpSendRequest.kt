package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * SerializedName pins the JSON key, so renaming the property keeps the wire format.
 */
data class OtpSendRequest(
    @SerializedName("phoneNumber") val phoneNumber: String
)
