package com.draronex.customerapp.network.dto

/**
 * With the Gson converter, the JSON key is the property name, so renaming it changes the body.
 */
data class VendorFcmTokenRequest(
    val token: String
)
