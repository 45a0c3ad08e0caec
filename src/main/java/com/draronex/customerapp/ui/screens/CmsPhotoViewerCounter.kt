/*
 * Turns the pager's zero-based current page and the URL list size into a one-based label, so the
 * first of three photos reads "1 / 3".
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Page counter shown by CmsPhotoViewer, e.g. "2 / 5".
internal class CmsPhotoViewerCounter(private val pagerState: PagerState, private val urls: List<String>) {
    /**
     * Reading currentPage inside this composable subscribes it to the pager state, so the label
     * recomposes whenever the current page changes.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = "${pagerState.currentPage + 1} / ${urls.size}",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
