/*
 * Order summary holding a text id, the total and the wallet amount applied.
 */
package com.draronex.customerapp.network.dto

data class CheckoutOrderSummaryDto(
    val id: String = "",
    val total: Double = 0.0,
    val walletApplied: Double = 0.0,
)
