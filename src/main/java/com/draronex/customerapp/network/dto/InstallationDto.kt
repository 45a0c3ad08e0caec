/*
 * Describes one installation: id and title are non-null and default to empty strings, the other
 * text fields may be null, and isActive defaults to true.
 */
package com.draronex.customerapp.network.dto

data class InstallationDto(
    val id: String = "",
    val code: String? = null,
    val category: String? = null,
    val title: String = "",
    val location: String? = null,
    val note: String? = null,
    val mapUrl: String? = null,
    val isActive: Boolean = true,
)
