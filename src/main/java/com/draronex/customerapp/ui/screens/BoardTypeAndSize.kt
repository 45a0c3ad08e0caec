/*
 * Joins the board type and size with one space and skips blank parts, so type "LT" with a blank
 * size gives "LT".
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.network.dto.VendorBoardInfo

internal object BoardTypeAndSize : (VendorBoardInfo) -> CharSequence {
    override operator fun invoke(b: VendorBoardInfo): CharSequence {
        return listOf(b.boardType, b.size).filter { it.isNotBlank() }.joinToString(" ")
    }
}
