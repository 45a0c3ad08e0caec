/*
 * Result body with an ok flag and optional message; a missing ok key leaves it false.
 */
package com.draronex.customerapp.network.dto

data class VendorFineDecisionResponse(
    val ok: Boolean = false,
    val message: String? = null
)
