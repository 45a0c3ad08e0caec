/*
 * Stage input where name and activities are required and marked defaults to true.
 */
package com.draronex.customerapp.network.dto

data class VendorPlanStageInput(
    val name: String,
    val target: String = "",
    val marked: Boolean = true,
    val activities: List<VendorPlanActivityInput>,
)
