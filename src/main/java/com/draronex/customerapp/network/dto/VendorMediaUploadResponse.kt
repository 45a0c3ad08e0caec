/*
 * Upload result carrying an ok flag, the returned URL and a message; url stays null when absent.
 */
package com.draronex.customerapp.network.dto

data class VendorMediaUploadResponse(
    val ok: Boolean = false,
    val url: String? = null,
    val message: String? = null
)
