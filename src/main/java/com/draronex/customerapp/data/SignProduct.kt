package com.draronex.customerapp.data

import com.draronex.customerapp.network.dto.ProductApiItem

/** A sign of the catalogue, as the product screens show it. */
data class SignProduct(
    val itemCode: String,
    val name: String,
    val category: String,
    val unit: String,
    val minPrice: Double,
    val maxPrice: Double,
    val material: String?,
    val manufacturing: String?,
    val specifications: String?,
    val emoji: String,
)

/**
 * Copies the API item field by field. Emoji is not sent by the server; it is derived from the
 * category.
 */
fun ProductApiItem.toSignProduct() = SignProduct(
    itemCode = item_code,
    name = name,
    category = category,
    unit = unit,
    minPrice = min_price,
    maxPrice = max_price,
    material = material,
    manufacturing = manufacturing,
    specifications = specifications,
    emoji = categoryEmoji(category),
)

/**
 * Case-insensitive substring match where the first branch wins: "Metal LED Letters" gets 💡,
 * because LED is tested before metal.
 */
private fun categoryEmoji(category: String) = with(category.lowercase()) {
    when {
        "led" in this || "neon" in this -> "💡"
        "acrylic" in this || "glass" in this -> "✨"
        "metal" in this || "steel" in this -> "🔩"
        else -> "🪧"
    }
}
