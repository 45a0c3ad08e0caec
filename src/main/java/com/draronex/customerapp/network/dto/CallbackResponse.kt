/*
 * Reply to a callback request: a success flag plus optional message or error text.
 */
package com.draronex.customerapp.network.dto

data class CallbackResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
