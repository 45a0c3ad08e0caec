package com.draronex.customerapp.network.dto

/**
 * Generic `{ success }` response with an optional error message.
 */
data class CmsSimpleSuccess(
    val success: Boolean = false,
    val error: String? = null,
)
