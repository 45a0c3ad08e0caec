/*
 * Immutable snapshot of the referral screen. Until the server replies, the defaults show loading
 * with the locally stored referral code and fixed reward figures.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.ReferralHistoryItemDto
import com.draronex.customerapp.utils.SessionManager

data class ReferralUiState(
    val isLoading: Boolean = true,
    val referralCode: String = SessionManager.referralCode,
    val perReferral: Double = 50.0,
    val maxReward: Double = 2000.0,
    val totalEarned: Double = 0.0,
    val totalReferred: Int = 0,
    val referrals: List<ReferralHistoryItemDto> = emptyList(),
    val error: String? = null,
)
