/*
 * Loads the customer's wallet from the API when created and again on each load call, and publishes
 * loading, success or error states through a StateFlow. On success it also stores the balance in
 * SessionManager so other screens read the same figure.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WalletViewModel : ViewModel() {
    private val api = ApiClient.api

    private val _state = MutableStateFlow(WalletUiState())
    val state: StateFlow<WalletUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error but keeps the shown balance and list while the request
            // runs.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val resp = api.getWallet()
                val body = resp.body()
                // A successful response whose body says ok is false counts as a failure, and its
                // message is shown.
                if (resp.isSuccessful && body != null && body.ok) {
                    // The cart's wallet toggle reads the session's balance
                    SessionManager.walletBalance = body.balance
                    _state.value = WalletUiState(isLoading = false, balance = body.balance, transactions = body.transactions)
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = body?.message ?: "Failed to load wallet.",
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, error = e.message ?: "Network error.")
            }
        }
    }
}
