/*
 * One referral history entry: name, creation time as text, reward amount and status.
 */
package com.draronex.customerapp.network.dto

data class ReferralHistoryItemDto(
    val name: String = "",
    val createdAt: String = "",
    val rewardAmount: Double = 0.0,
    val status: String = ""
)
