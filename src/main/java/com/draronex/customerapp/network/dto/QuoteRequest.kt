/*
 * Quote request payload: name, phone and product are required, while email, message and size are
 * optional.
 */
package com.draronex.customerapp.network.dto

data class QuoteRequest(
    val name: String,
    val phone: String,
    val email: String? = null,
    val product: String,
    val message: String? = null,
    val size: String? = null
)
