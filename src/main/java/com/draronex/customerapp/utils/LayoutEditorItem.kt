package com.draronex.customerapp.utils

import android.net.Uri
import java.io.File

// One element of a layout in the editor: a media item or a text item, positioned by x/y/w/h.
data class LayoutEditorItem(
    val id: Long,
    val type: String, // "image" | "video" | "text"
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
    // --- media ---
    val uri: Uri? = null,
    val file: File? = null,
    val srcId: String? = null,
    // --- text ---
    val text: String = "Your text",
    val fontFrac: Float = 0.08f,
    val color: String = "#ffffff",
    val bg: String = "#000000",
    val bgOn: Boolean = false,
    val font: String = "Arial, sans-serif",
    val bold: Boolean = true,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val hollow: Boolean = false,
    val align: String = "center",
    val valign: String = "middle",
    val singleLine: Boolean = false,
    val lineSpacing: Float = 0f,
    val wordSpacing: Float = 0f
) {
    /**
     * The match is exact and case-sensitive. A type other than "image", "video" or "text" makes
     * both isText and isMedia false.
     */
    val isText get() = type == "text"
    /**
     * Both images and videos use the uri, file and srcId fields.
     */
    val isMedia get() = type == "image" || type == "video"
}
