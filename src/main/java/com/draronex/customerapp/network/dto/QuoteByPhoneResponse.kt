/*
 * Reply to a quote lookup by phone, where quote stays null when none is given.
 */
package com.draronex.customerapp.network.dto

data class QuoteByPhoneResponse(
    val ok: Boolean = false,
    val quote: QuoteData? = null,
    val message: String? = null,
    val error: String? = null
)
