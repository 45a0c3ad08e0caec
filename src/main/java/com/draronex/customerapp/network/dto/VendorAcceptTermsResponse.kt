/*
 * Carries the outcome of accepting vendor terms: an ok flag plus an optional vendor and message.
 */
package com.draronex.customerapp.network.dto

data class VendorAcceptTermsResponse(val ok: Boolean = false, val vendor: VendorDto? = null, val message: String? = null)
