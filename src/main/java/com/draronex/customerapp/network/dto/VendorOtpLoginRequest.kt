package com.draronex.customerapp.network.dto

/**
 * Only idToken is required; the other fields default to null.
 */
data class VendorOtpLoginRequest(
    // ID token from the vendor's OTP sign-in.
    val idToken: String,
    val fullName: String? = null,
    val gstNumber: String? = null,
)
