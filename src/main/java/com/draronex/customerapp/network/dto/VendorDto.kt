/*
 * Vendor profile record; only the two timestamps are nullable, and other fields default to empty
 * strings.
 */
package com.draronex.customerapp.network.dto

data class VendorDto(
    val id: String = "",
    val fullName: String = "",
    val gstNumber: String = "",
    val phone: String = "",
    val phoneMasked: String = "",
    val status: String = "",
    val createdAt: String? = null,
    val termsAcceptedAt: String? = null,
)
