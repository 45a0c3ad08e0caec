/*
 * Wallet balance and transaction history, where absent fields read as zero and empty.
 */
package com.draronex.customerapp.network.dto

data class WalletResponse(
    val ok: Boolean = false,
    val balance: Double = 0.0,
    val transactions: List<WalletTransactionDto> = emptyList(),
    val message: String? = null,
)
