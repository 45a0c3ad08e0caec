package com.draronex.customerapp.network.dto

/** Wall code returned for a location. */
data class CmsWallCodeResponse(
    val locationId: String? = null,
    val code: String = "",
)
