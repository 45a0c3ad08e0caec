package com.draronex.customerapp.network.dto

// ---- Auth ----

data class CmsBridgeResponse(
    val authenticated: Boolean = false,
    val needsSignup: Boolean = false,
    val role: String? = null,
    val token: String? = null,
    val phone: String? = null,
    val name: String? = null,
    val customer: CmsCustomer? = null,
    val locations: List<CmsLocation> = emptyList(),
    val error: String? = null
)
