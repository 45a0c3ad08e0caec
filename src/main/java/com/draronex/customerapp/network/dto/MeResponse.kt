/*
 * Holds the server's reply about who, if anyone, is signed in.
 */
package com.draronex.customerapp.network.dto

data class MeResponse(
    val ok: Boolean = false,
    val authenticated: Boolean = false,
    val user: UserDto? = null
)
