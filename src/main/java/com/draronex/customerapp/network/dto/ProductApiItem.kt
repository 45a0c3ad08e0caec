/*
 * One catalogue product with a price range from min_price to max_price, where missing text
 * defaults to empty, prices to zero and details to null.
 */
package com.draronex.customerapp.network.dto

data class ProductApiItem(
    val id: Int = 0,
    val item_code: String = "",
    val name: String = "",
    val category: String = "",
    val unit: String = "",
    val min_price: Double = 0.0,
    val max_price: Double = 0.0,
    val material: String? = null,
    val manufacturing: String? = null,
    val specifications: String? = null
)
