/*
 * Maps a pager page index directly to an entry in the URL list and loads that photo
 * asynchronously, scaled to fit the whole page without cropping.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

// Page content of CmsPhotoViewer's pager: shows one photo fitted to the page.
internal class CmsPhotoViewerPage(private val urls: List<String>) {
    /**
     * urls[page] throws if page is outside 0 until urls.size, so the pager's page count must not
     * exceed this list's size.
     */
    @Composable
    operator fun invoke(
        scope: PagerScope,
        page: Int,
    ) {
        AsyncImage(
            model = urls[page],
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}
