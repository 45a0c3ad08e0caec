/*
 * Reply listing activity updates grouped per board, with an ok flag and optional message.
 */
package com.draronex.customerapp.network.dto

data class VendorBoardUpdatesResponse(
    val ok: Boolean = false,
    val boards: List<VendorBoardUpdatesGroup> = emptyList(),
    val message: String? = null,
)
