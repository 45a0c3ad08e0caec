package com.draronex.customerapp.ui.screens

internal data class GalleryItem(
    val title: String,
    val location: String,
    val icon: String,
    val category: String,
    val mapUrl: String? = null,
)
