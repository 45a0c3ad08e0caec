/*
 * Reply about a quote's coupon window: success flag, seconds remaining, expired and reused flags,
 * and optional millisecond timestamps.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so fields missing from the reply keep them and the timestamps stay
 * null.
 */
data class CouponWindowResponse(
    val ok: Boolean = false,
    @SerializedName("remainingSeconds") val remainingSeconds: Long = 0,
    val expired: Boolean = false,
    val reused: Boolean = false,
    @SerializedName("firstUnlockedAtMs") val firstUnlockedAtMs: Long? = null,
    @SerializedName("expiresAtMs") val expiresAtMs: Long? = null,
)
