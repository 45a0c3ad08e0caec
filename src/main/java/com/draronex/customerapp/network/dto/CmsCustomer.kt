package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

// ── CMS DTO classes ──────────────────────────────────────────────────────────

data class CmsCustomer(
    val id:           String       = "",
    val name:         String       = "",
    val email:        String?      = null,
    val phone:        String?      = null,
    val role:         String       = "customer",
    @SerializedName("kyc_status")
    val kycStatus:    String       = "pending",
    val byo:          Boolean      = false,
    @SerializedName("location_ids")
    val locationIds:  List<String> = emptyList(),
)
