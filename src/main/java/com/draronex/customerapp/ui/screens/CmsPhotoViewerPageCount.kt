package com.draronex.customerapp.ui.screens

// Page count for CmsPhotoViewer's pager state.
internal class CmsPhotoViewerPageCount(private val urls: List<String>) : () -> Int {
    /**
     * The count is urls.size, so every page index maps to a URL.
     */
    override fun invoke(): Int = urls.size
}
