/*
 * Holds one order and its line items; created_at maps to createdAt, and absent keys keep their
 * defaults.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class OrderDto(
    val id: Int = 0,
    val status: String = "",
    val total: Double = 0.0,
    val items: List<OrderItemDto> = emptyList(),
    @SerializedName("created_at") val createdAt: String = "",
)
