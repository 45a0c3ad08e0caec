/*
 * Result of a switch-input call; ok defaults to false, so a missing flag reads as failure.
 */
package com.draronex.customerapp.network.dto

data class CmsSwitchInputResponse(
    val ok: Boolean = false,
    val requestId: String? = null,
    val error: String? = null,
)
