package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

// {template_id, stage, activity:{activity, applicable, note}}
data class VendorPlanTemplateItem(
    @SerializedName("template_id") val templateId: Int = 0,
    val stage: String = "",
    val activity: VendorPlanTemplateActivity = VendorPlanTemplateActivity(),
)
