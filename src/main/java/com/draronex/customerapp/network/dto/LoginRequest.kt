/*
 * Login credentials with email, phone and password, each nullable and defaulting to null.
 */
package com.draronex.customerapp.network.dto

data class LoginRequest(
    val email: String? = null,
    val phone: String? = null,
    val password: String? = null,
)
