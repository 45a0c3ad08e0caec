package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Public / Private flags of the wall. The wire names are pinned explicitly to `public` and `private`.
 */
data class CmsWallMode(
    @SerializedName("public") val isPublic: Boolean = true,
    @SerializedName("private") val isPrivate: Boolean = false,
)
