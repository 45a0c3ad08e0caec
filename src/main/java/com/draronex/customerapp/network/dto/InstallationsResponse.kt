/*
 * Response envelope with an ok flag that defaults to false and an installations list that defaults
 * to empty.
 */
package com.draronex.customerapp.network.dto

data class InstallationsResponse(
    val ok: Boolean = false,
    val installations: List<InstallationDto> = emptyList(),
)
