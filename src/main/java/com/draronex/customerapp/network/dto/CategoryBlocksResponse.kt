/*
 * Wraps the category block list with an ok flag; data defaults to empty.
 */
package com.draronex.customerapp.network.dto

data class CategoryBlocksResponse(
    val ok: Boolean = false,
    val data: List<CategoryBlock> = emptyList(),
)
