package com.draronex.customerapp.network.dto

/**
 * All parameters have defaults, so absent JSON fields read as empty strings or 0.0.
 */
data class WalletTransactionDto(
    val type: String = "",
    val amount: Double = 0.0,
    val reason: String = "",
    val refId: String = "",
    val createdAt: String = ""
)
