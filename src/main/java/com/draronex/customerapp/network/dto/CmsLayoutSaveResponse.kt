/*
 * Result of saving a layout; success stays false unless explicitly set.
 */
package com.draronex.customerapp.network.dto

data class CmsLayoutSaveResponse(
    val success: Boolean = false,
    val videoId: String? = null,
    val error: String? = null,
)
