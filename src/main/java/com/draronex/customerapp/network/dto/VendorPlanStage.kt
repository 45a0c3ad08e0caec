/*
 * One plan stage and its activities; missing fields default to empty.
 */
package com.draronex.customerapp.network.dto

data class VendorPlanStage(
    val name: String = "",
    val target: String = "",
    val activities: List<VendorPlanActivity> = emptyList(),
)
