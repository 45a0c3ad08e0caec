/*
 * Request body pairing an idToken with a phoneNumber, both required; name and referralCode are
 * optional.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class FirebasePhoneAuthRequest(
    @SerializedName("idToken") val idToken: String,
    @SerializedName("phoneNumber") val phoneNumber: String,
    val name: String? = null,
    val referralCode: String? = null,
)
