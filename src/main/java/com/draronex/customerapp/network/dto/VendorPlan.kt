/*
 * Vendor plan: optional description from vendor_description plus stages, empty when absent.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorPlan(
    @SerializedName("vendor_description")
    val vendorDescription: String? = null,
    val stages: List<VendorPlanStage> = emptyList()
)
