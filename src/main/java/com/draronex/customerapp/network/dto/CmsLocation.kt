/*
 * Holds one display location as plain data: its place, coordinates, screen size and pricing. Only
 * ownerId reads a renamed key, owner_id; every other property uses the key with its own name.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and Gson builds through
 * it. A missing priceStandard stays 25.0, and a missing pricePeak stays 50.0.
 */
data class CmsLocation(
    val id: String = "",
    val name: String = "",
    val city: String? = null,
    val locality: String? = null,
    val pincode: String? = null,
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val installationType: String? = null,
    val venueType: String? = null,
    val displayType: String? = null,
    val widthFt: Double? = null,
    val heightFt: Double? = null,
    val resolution: String? = null,
    val image: String? = null,
    val images: List<String> = emptyList(),
    @SerializedName("owner_id") val ownerId: String? = null,
    val pricePerSecond: Double? = null,
    val slotPricing: Map<String, Double>? = null,
    val priceStandard: Double = 25.0,
    val pricePeak: Double = 50.0,
    val code: String = ""
)
