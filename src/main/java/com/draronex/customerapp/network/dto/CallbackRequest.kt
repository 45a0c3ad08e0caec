/*
 * Callback request body; callers must give name and phone, but may leave out product and message.
 */
package com.draronex.customerapp.network.dto

data class CallbackRequest(
    val name: String,
    val phone: String,
    val product: String = "",
    val message: String = ""
)
