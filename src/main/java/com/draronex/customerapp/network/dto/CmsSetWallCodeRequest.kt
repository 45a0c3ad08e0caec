package com.draronex.customerapp.network.dto

/** Request that sets the wall code for a location. */
data class CmsSetWallCodeRequest(
    val code: String,
    val locationId: String,
)
