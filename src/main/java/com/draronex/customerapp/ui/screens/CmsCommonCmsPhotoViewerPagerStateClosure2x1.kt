package com.draronex.customerapp.ui.screens

// Page count for CmsPhotoViewer's pager state.
internal class CmsCommonCmsPhotoViewerPagerStateClosure2x1(private val urls: List<String>) : () -> Int {
    override fun invoke(): Int = urls.size
}
