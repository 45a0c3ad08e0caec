/*
 * Result of saving a vendor plan, with a success flag and an optional message.
 */
package com.draronex.customerapp.network.dto

data class VendorSavePlanResponse(
    val ok: Boolean = false,
    val message: String? = null,
)
