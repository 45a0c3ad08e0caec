/*
 * Holds one notification parsed from JSON, where SerializedName maps snake_case keys onto
 * camelCase properties.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class CmsNotification(
    val id: String = "",
    @SerializedName("owner_id") val ownerId: String? = null,
    @SerializedName("customer_account_id") val customerAccountId: String? = null,
    val title: String? = null,
    val message: String = "",
    @SerializedName("booking_id") val bookingId: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val read: Boolean = false
)
