package com.draronex.customerapp.network.dto

// ---- Config ----

data class CmsConfigResponse(
    val slotMinutes: Int = 60
)
