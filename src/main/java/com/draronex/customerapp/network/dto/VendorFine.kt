/*
 * Holds one fine record parsed from JSON by Gson. @SerializedName maps the snake_case keys onto
 * these properties, while unannotated properties such as category, amount and status must match
 * their JSON keys exactly.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and any key missing
 * from the JSON keeps the default shown here.
 */
data class VendorFine(
    @SerializedName("fine_id") val fineId: Int = 0,
    @SerializedName("order_id") val orderId: Int = 0,
    @SerializedName("business_name") val businessName: String? = null,
    val category: String = "",
    @SerializedName("custom_category") val customCategory: String? = null,
    val amount: Double = 0.0,
    val reason: String = "",
    @SerializedName("evidence_urls") val evidenceUrls: List<String> = emptyList(),
    val status: String = "",
    @SerializedName("vendor_decision_at") val vendorDecisionAt: String? = null,
    @SerializedName("vendor_reject_reason") val vendorRejectReason: String? = null,
    @SerializedName("executive_note") val executiveNote: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
