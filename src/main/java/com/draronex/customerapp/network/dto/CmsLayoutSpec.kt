package com.draronex.customerapp.network.dto

/** A canvas layout: frame size and the items placed on it. */
data class CmsLayoutSpec(
    val width: Int = 1280,
    val height: Int = 720,
    val items: List<CmsLayoutItem> = emptyList(),
)
