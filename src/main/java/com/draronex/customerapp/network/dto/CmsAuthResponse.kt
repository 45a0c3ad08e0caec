/*
 * Carries an optional token, customer and error, plus a location list that defaults to empty when
 * omitted.
 */
package com.draronex.customerapp.network.dto

data class CmsAuthResponse(
    val token: String? = null,
    val customer: CmsCustomer? = null,
    val locations: List<CmsLocation> = emptyList(),
    val error: String? = null
)
