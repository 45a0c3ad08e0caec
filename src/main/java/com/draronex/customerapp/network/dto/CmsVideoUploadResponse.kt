package com.draronex.customerapp.network.dto

/**
 * Describes a video upload result; every field has a default, so a missing success reads as false
 * and a missing size as zero.
 */
data class CmsVideoUploadResponse(
    val success: Boolean = false,
    val videoId: String? = null,
    val originalName: String? = null,
    val fileSize: Long = 0L,
    val duration: Int? = null,
    val reviewStatus: String? = null,
    val error: String? = null,
)
