/*
 * Wraps a list of VendorFine records with an ok flag and message; a missing fines key gives an
 * empty list.
 */
package com.draronex.customerapp.network.dto

data class VendorFinesResponse(
    val ok: Boolean = false,
    val fines: List<VendorFine> = emptyList(),
    val message: String? = null
)
