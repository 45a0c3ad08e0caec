/*
 * Reply to the vendor FCM token call: an ok flag and an optional message.
 */
package com.draronex.customerapp.network.dto

data class VendorFcmTokenResponse(
    val ok: Boolean = false,
    val message: String? = null,
)
