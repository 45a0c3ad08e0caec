/*
 * Pairs one board's progress percentage with that board's list of activity updates.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case keys board_id and progress_percent onto these camelCase
 * fields.
 */
data class VendorBoardUpdatesGroup(
    @SerializedName("board_id") val boardId: String = "",
    @SerializedName("progress_percent") val progressPercent: Int = 0,
    val updates: List<VendorActivityUpdateEntry> = emptyList(),
)
