package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

// Template rows plus a stage -> [{category_id, category_name}] map.
data class VendorPlanTemplateResponse(
    val ok: Boolean = false,
    val templates: List<VendorPlanTemplateItem> = emptyList(),
    @SerializedName("stage_categories") val stageCategories: Map<String, List<VendorPlanStageCategoryLink>> = emptyMap(),
    val message: String? = null,
)
