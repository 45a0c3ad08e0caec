package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/** A published app release: version, size and where to download it. */
data class AppRelease(
    val version: String = "",
    val fileSize: Long = 0,
    @SerializedName("uploadedAt") val uploadedAt: String? = null,
    @SerializedName("downloadUrl") val downloadUrl: String? = null
)
