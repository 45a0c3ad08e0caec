/*
 * Carries an ok flag plus optional message and error strings, which stay null when absent.
 */
package com.draronex.customerapp.network.dto

data class OtpResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
