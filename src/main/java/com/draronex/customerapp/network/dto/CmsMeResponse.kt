/*
 * Pairs an optional customer with its locations; when absent, the customer is null and the
 * locations are an empty list.
 */
package com.draronex.customerapp.network.dto

data class CmsMeResponse(
    val customer: CmsCustomer? = null,
    val locations: List<CmsLocation> = emptyList()
)
