/*
 * Holds one board of an ops order, read by Gson from snake_case JSON keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class OpsOrderBoard(
    @SerializedName("board_id") val boardId: String? = null,
    @SerializedName("board_type") val boardType: String = "",
    val size: String = "",
    val amount: Double = 0.0,
    @SerializedName("board_index") val boardIndex: Int = -1,
)
