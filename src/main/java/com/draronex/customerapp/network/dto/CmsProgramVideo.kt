package com.draronex.customerapp.network.dto

/** Minimal video shape referenced by CMS program objects. */
data class CmsProgramVideo(
    val id: String = "",
    val name: String = "",
    val active: Boolean = true,
    val mimeType: String? = null,
    val duration: Int? = null,
    val layout: CmsLayoutSpec? = null,
)
