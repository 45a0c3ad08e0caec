/*
 * Catalogue reply pairing category names with ProductApiItem entries, and both lists default to
 * empty.
 */
package com.draronex.customerapp.network.dto

data class ProductsApiResponse(
    val ok: Boolean = false,
    val categories: List<String> = emptyList(),
    val products: List<ProductApiItem> = emptyList()
)
