package com.draronex.customerapp.network.dto

/**
 * Carries the fields for verifying a one-time code; every field is nullable and defaults to null,
 * so a caller sets only the fields it has.
 */
data class CmsVerifyOtpRequest(
    val firebaseIdToken: String? = null,
    val phone: String? = null,
    val otp: String? = null,
    val role: String? = null,
    val name: String? = null,
    val address: String? = null,
    val aadhaarPhoto: String? = null,
    val customerPhoto: String? = null,
    val panPhoto: String? = null,
    val gst: String? = null,
)
