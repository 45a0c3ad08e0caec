/*
 * Describes one gallery entry; mapUrl is optional and defaults to null.
 */
package com.draronex.customerapp.ui.screens

internal data class GalleryItem(
    val title: String,
    val location: String,
    val emoji: String,
    val category: String,
    val mapUrl: String? = null,
)
