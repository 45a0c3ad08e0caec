/*
 * Authentication reply with a success flag, optional token and user, and message or error text.
 */
package com.draronex.customerapp.network.dto

data class AuthResponse(
    val ok: Boolean = false,
    val token: String? = null,
    val user: UserDto? = null,
    val message: String? = null,
    val error: String? = null
)
