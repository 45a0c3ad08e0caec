/*
 * Reply listing plan status per vendor board; by default it is not ok and has no boards.
 */
package com.draronex.customerapp.network.dto

data class VendorBoardPlanStatusResponse(
    val ok: Boolean = false,
    val boards: List<VendorBoardPlanStatus> = emptyList(),
    val message: String? = null,
)
