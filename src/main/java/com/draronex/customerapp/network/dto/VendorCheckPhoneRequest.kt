/*
 * Request body with one required phone number, which has no default.
 */
package com.draronex.customerapp.network.dto

data class VendorCheckPhoneRequest(
    val phone: String,
)
