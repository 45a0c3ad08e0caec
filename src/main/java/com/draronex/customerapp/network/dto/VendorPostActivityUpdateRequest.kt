/*
 * Activity update payload in which every field is nullable and defaults to null, so callers fill
 * in only the fields they need. Gson maps the media URL lists and effort hours to snake_case keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorPostActivityUpdateRequest(
    val status: String? = null,
    val note: String? = null,
    @SerializedName("image_urls") val imageUrls: List<String>? = null,
    @SerializedName("video_urls") val videoUrls: List<String>? = null,
    @SerializedName("audio_urls") val audioUrls: List<String>? = null,
    @SerializedName("effort_hours") val effortHours: Double? = null,
)
