/*
 * Phone-check reply; exists is nullable and separate from the ok flag.
 */
package com.draronex.customerapp.network.dto

data class VendorCheckPhoneResponse(
    val ok: Boolean = false,
    val exists: Boolean? = null,
    val message: String? = null,
)
