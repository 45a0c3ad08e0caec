/*
 * Carries place result strings plus an optional error message.
 */
package com.draronex.customerapp.network.dto

data class CmsPlacesResponse(
    val results: List<String> = emptyList(),
    val error: String? = null
)
