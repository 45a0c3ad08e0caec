/*
 * Summarizes one board's plan review state by board id and label, with submission and review times
 * and any note or rejection reason.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Id, status and label default to empty strings, and the rest stay null until sent.
 */
data class VendorBoardPlanStatus(
    @SerializedName("board_id") val boardId: String = "",
    val status: String = "",
    @SerializedName("board_label") val boardLabel: String = "",
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("reviewed_at") val reviewedAt: String? = null,
    @SerializedName("review_note") val reviewNote: String? = null,
    @SerializedName("rejection_reason") val rejectionReason: String? = null
)
