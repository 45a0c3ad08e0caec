/*
 * Only activity is required; applicable defaults to true and note to empty text.
 */
package com.draronex.customerapp.network.dto

data class VendorPlanActivityInput(
    val activity: String,
    val applicable: Boolean = true,
    val note: String = ""
)
