/*
 * Holds one update on an order, with an optional note, status, board and stage name, image URLs
 * and a creation time, read by Gson from snake_case keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class OpsOrderUpdate(
    @SerializedName("update_id") val updateId: Int = 0,
    val note: String? = null,
    @SerializedName("image_urls") val imageUrls: List<String> = emptyList(),
    val status: String? = null,
    @SerializedName("board_id") val boardId: String? = null,
    @SerializedName("stage_name") val stageName: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
