/*
 * Checkout reply with an ok flag, a numeric orderId alongside the text-id order summary, and an
 * optional message or error.
 */
package com.draronex.customerapp.network.dto

data class CheckoutResponse(
    val ok: Boolean = false,
    val orderId: Int? = null,
    val order: CheckoutOrderSummaryDto? = null,
    val message: String? = null,
    val error: String? = null,
)
