/*
 * Reply to a phone check; exists stays null when the field is absent.
 */
package com.draronex.customerapp.network.dto

data class CheckPhoneResponse(
    val ok: Boolean = false,
    val exists: Boolean? = null,
    val message: String? = null,
)
