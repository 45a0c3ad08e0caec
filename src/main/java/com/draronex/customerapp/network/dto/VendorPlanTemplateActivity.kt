/*
 * One template activity row that defaults to applicable with an empty note.
 */
package com.draronex.customerapp.network.dto

data class VendorPlanTemplateActivity(
    val activity: String = "",
    val applicable: Boolean = true,
    val note: String = "",
)
