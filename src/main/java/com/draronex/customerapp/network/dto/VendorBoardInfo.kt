/*
 * Gson reads a board's type, size, materials and extra notes from snake_case keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorBoardInfo(
    @SerializedName("board_type") val boardType: String = "",
    val size: String = "",
    val materials: String = "",
    @SerializedName("additional_info") val additionalInfo: String = ""
)
