/*
 * Request body that Gson serializes to send a decision, with an optional reason and evidence URLs
 * under the snake_case key.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorFineDecisionRequest(
    val decision: String,
    val reason: String? = null,
    @SerializedName("evidence_urls") val evidenceUrls: List<String>? = null
)
