package com.draronex.customerapp.network.dto

/**
 * One item of a canvas layout. A text item's style lives inline on the item itself.
 */
data class CmsLayoutItem(
    val type: String = "image", // "text" | "image"
    val x: Float = 0f,
    val y: Float = 0f,
    val w: Float = 0f,
    val h: Float = 0f,
    val srcId: String? = null,
    // Text-only fields (null/default for an image item).
    val text: String? = null,
    /** Font size as a fraction of frame height. */
    val fontFrac: Float? = null,
    val color: String? = null,
    val bg: String? = null,
    val bgOn: Boolean = false,
    val font: String? = null,
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val hollow: Boolean = false,
    val align: String? = null,  // "left" | "center" | "right"
    val valign: String? = null, // "top" | "middle" | "bottom"
    val singleLine: Boolean = false,
    val lineSpacing: Float = 0f,
    val wordSpacing: Float = 0f,
)
