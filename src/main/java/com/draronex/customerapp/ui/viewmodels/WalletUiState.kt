/*
 * Wallet screen state; balance defaults to the session's stored balance, so the last known figure
 * shows while loading.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.WalletTransactionDto
import com.draronex.customerapp.utils.SessionManager

data class WalletUiState(
    val isLoading: Boolean = true,
    val balance: Double = SessionManager.walletBalance,
    val transactions: List<WalletTransactionDto> = emptyList(),
    val error: String? = null,
)
