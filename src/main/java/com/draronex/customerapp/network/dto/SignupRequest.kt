/*
 * Account signup payload in which all four fields are required, non-null strings.
 */
package com.draronex.customerapp.network.dto

data class SignupRequest(
    val name: String,
    val email: String,
    val phone: String,
    val password: String
)
