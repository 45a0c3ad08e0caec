/*
 * Carries a reply about a board plan: an ok flag, the plan itself, its status, and who submitted
 * or reviewed it and why.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field after ok defaults to empty or null, so a reply holding just ok and message still
 * decodes.
 */
data class VendorBoardPlanResponse(
    val ok: Boolean = false,
    val plan: VendorPlan? = null,
    val status: String = "",
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("reviewed_at") val reviewedAt: String? = null,
    @SerializedName("reviewed_by_name") val reviewedByName: String? = null,
    @SerializedName("submitted_by_name") val submittedByName: String? = null,
    @SerializedName("review_note") val reviewNote: String? = null,
    @SerializedName("rejection_reason") val rejectionReason: String? = null,
    val message: String? = null
)
