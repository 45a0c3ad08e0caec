/*
 * Response body for posting a vendor activity update, where ok defaults to false.
 */
package com.draronex.customerapp.network.dto

data class VendorPostActivityUpdateResponse(
    val ok: Boolean = false,
    val message: String? = null,
)
