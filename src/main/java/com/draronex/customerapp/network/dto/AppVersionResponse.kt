/*
 * Pairs an ok flag with an optional AppRelease, defaulting to false and null.
 */
package com.draronex.customerapp.network.dto

data class AppVersionResponse(
    val ok: Boolean = false,
    val release: AppRelease? = null
)
