/*
 * One cart line for the server: product, integer quantity, price as a Double, and optional notes.
 */
package com.draronex.customerapp.network.dto

data class CartItemRequest(
    val product: String,
    val quantity: Int,
    val price: Double,
    val notes: String? = null
)
