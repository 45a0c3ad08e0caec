/*
 * Carries a vendor authentication result: an ok flag with an optional token, vendor and message.
 */
package com.draronex.customerapp.network.dto

data class VendorAuthResponse(
    val ok: Boolean = false,
    val token: String? = null,
    val vendor: VendorDto? = null,
    val message: String? = null
)
