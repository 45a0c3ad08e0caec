/*
 * Carries an ok flag and an OrderDto list; absent keys give false and an empty list.
 */
package com.draronex.customerapp.network.dto

data class OrdersResponse(
    val ok: Boolean = false,
    val orders: List<OrderDto> = emptyList(),
)
