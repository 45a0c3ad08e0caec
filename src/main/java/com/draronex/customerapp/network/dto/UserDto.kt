/*
 * Holds a user record whose createdAt comes from the created_at key.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON fields that are absent keep these values.
 */
data class UserDto(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val referralCode: String = "",
    val walletBalance: Double = 0.0,
    @SerializedName("created_at") val createdAt: String? = null
)
