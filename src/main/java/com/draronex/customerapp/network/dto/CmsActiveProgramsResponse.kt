/*
 * Holds a success flag, active program IDs and an optional error, each defaulting to false, empty
 * or null.
 */
package com.draronex.customerapp.network.dto

data class CmsActiveProgramsResponse(
    val success: Boolean = false,
    val activeProgramIds: List<String> = emptyList(),
    val error: String? = null
)
