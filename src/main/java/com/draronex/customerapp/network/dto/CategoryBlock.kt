/*
 * Describes one category block as parsed by Gson, with the snake_case JSON keys image_src,
 * target_url, is_active and sort_order mapped onto camelCase properties.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class CategoryBlock(
    val id: Int = 0,
    val title: String = "",
    val description: String? = null,
    @SerializedName("image_src") val imageSrc: String? = null,
    @SerializedName("target_url") val targetUrl: String? = null,
    val label: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("sort_order") val sortOrder: Int = 0,
)
