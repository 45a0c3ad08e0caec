/*
 * Reply to sending a one-time code, whose omitted fields default to false or null.
 */
package com.draronex.customerapp.network.dto

data class OtpSendResponse(
    val ok: Boolean = false,
    val requestId: String? = null,
    val message: String? = null,
    val error: String? = null,
    val devOtp: String? = null
)
