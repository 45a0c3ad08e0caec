/*
 * Holds one order line; quantity defaults to 1 when the key is absent.
 */
package com.draronex.customerapp.network.dto

data class OrderItemDto(
    val id: Int = 0,
    val name: String = "",
    val quantity: Int = 1,
    val price: Double = 0.0,
)
