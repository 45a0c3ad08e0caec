/*
 * Draws one video thumbnail as a lazy list item by reading the String URL at the given index and
 * passing it to onVideoClick when tapped.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class HistoryVideoItem(
    private val items: List<*>,
    private val onVideoClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        it: Int
    ) {
        val url = items[it] as String
        VideoThumbnail(url) {
            onVideoClick(url)
        }
    }
}
