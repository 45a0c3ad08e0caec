package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

// Save a complete plan at once
data class VendorSaveFullPlanRequest(
    val stages: List<VendorPlanStageInput>,
    @SerializedName("board_label") val boardLabel: String? = null,
)
