/*
 * Describes one update on a vendor activity. It maps snake_case JSON keys onto camelCase
 * properties and gives each field a default for when its key is absent.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorActivityUpdateEntry(
    @SerializedName("update_id") val updateId: Int = 0,
    @SerializedName("activity_id") val activityId: String = "",
    @SerializedName("stage_name") val stageName: String = "",
    @SerializedName("activity_name") val activityName: String = "",
    val status: String? = null,
    val note: String? = null,
    @SerializedName("image_urls") val imageUrls: List<String> = emptyList(),
    @SerializedName("video_urls") val videoUrls: List<String> = emptyList(),
    @SerializedName("audio_urls") val audioUrls: List<String> = emptyList(),
    @SerializedName("effort_hours") val effortHours: Double? = null,
    @SerializedName("updated_by") val updatedBy: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
