/*
 * Referral summary holding the referral code, per-referral and maximum reward amounts, totals
 * earned and referred, the history entries and an optional message.
 */
package com.draronex.customerapp.network.dto

data class ReferralMeResponse(
    val ok: Boolean = false,
    val referralCode: String = "",
    val perReferral: Double = 50.0,
    val maxReward: Double = 2000.0,
    val totalEarned: Double = 0.0,
    val totalReferred: Int = 0,
    val referrals: List<ReferralHistoryItemDto> = emptyList(),
    val message: String? = null
)
