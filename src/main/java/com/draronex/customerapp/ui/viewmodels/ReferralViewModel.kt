/*
 * Fetches the user's referral summary on construction and on each load call, and publishes it as
 * one ReferralUiState flow. A successful response replaces the whole state and saves a non-blank
 * code in SessionManager. Failures keep the earlier data and set an error.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReferralViewModel : ViewModel() {
    private val api = ApiClient.api

    private val _state = MutableStateFlow(ReferralUiState())
    val state: StateFlow<ReferralUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error but keeps the previous data visible during the reload.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val resp = api.getReferralMe()
                val body = resp.body()
                if (resp.isSuccessful && body != null && body.ok) {
                    // A blank code from the server never overwrites the saved one, and the state
                    // then falls back to the stored code.
                    if (body.referralCode.isNotBlank()) {
                        SessionManager.referralCode = body.referralCode
                    }
                    _state.value = ReferralUiState(
                        isLoading = false,
                        referralCode = body.referralCode.ifBlank { SessionManager.referralCode },
                        perReferral = body.perReferral,
                        maxReward = body.maxReward,
                        totalEarned = body.totalEarned,
                        totalReferred = body.totalReferred,
                        referrals = body.referrals,
                        error = null,
                    )
                } else {
                    // Prefers the server's own message and keeps the earlier figures rather than
                    // resetting them.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = body?.message ?: "Failed to load referral data.",
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = e.message ?: "Network error.",
                )
            }
        }
    }
}
