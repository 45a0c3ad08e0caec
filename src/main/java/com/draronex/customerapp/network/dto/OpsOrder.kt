/*
 * Models an operations order as Gson reads it. Snake_case keys such as completion_percentage map
 * onto shorter property names like completionPct, and lists of boards and updates are nested
 * inside.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * All parameters carry defaults, so Kotlin provides a no-argument constructor, and any key absent
 * from the JSON leaves its zero, empty string or empty list in place.
 */
data class OpsOrder(
    @SerializedName("order_id")          val orderId: Int            = 0,
    val stage: String                                                 = "",
    @SerializedName("completion_percentage") val completionPct: Int  = 0,
    @SerializedName("total_value")       val totalValue: Double      = 0.0,
    @SerializedName("advance_money")     val advanceMoney: Double    = 0.0,
    @SerializedName("quoted_amount")     val quotedAmount: Double    = 0.0,
    @SerializedName("paid_amount")       val paidAmount: Double      = 0.0,
    val boards: List<OpsOrderBoard>                                   = emptyList(),
    val requirement: String                                           = "",
    @SerializedName("customer_name")     val customerName: String    = "",
    @SerializedName("created_at")        val createdAt: String       = "",
    @SerializedName("updated_at")        val updatedAt: String       = "",
    val updates: List<OpsOrderUpdate>                                 = emptyList(),
)
