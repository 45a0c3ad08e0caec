/*
 * Carries an ok flag and an OpsOrder list; absent keys give false and an empty list.
 */
package com.draronex.customerapp.network.dto

data class OpsOrdersResponse(
    val ok: Boolean = false,
    val orders: List<OpsOrder> = emptyList(),
)
