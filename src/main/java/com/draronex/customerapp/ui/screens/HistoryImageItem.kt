/*
 * Draws one image thumbnail as a lazy list item. The index picks a URL from items, and a tap
 * passes that same URL to onImageClick.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.draronex.customerapp.ui.theme.lightOutline

class HistoryImageItem(
    private val items: List<*>,
    private val onImageClick: (String) -> Unit
) {
    /**
     * Called once per lazy item with its index; an index outside items throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        it: Int
    ) {
        // The item must be a String, or the cast throws; the clickable lambda captures this url,
        // so the tap reports the URL that was drawn.
        val url = items[it] as String
        // Image thumbnail; tapping it opens the preview
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .background(
                    lightOutline.copy(alpha = 0.3f),
                    RoundedCornerShape(8.dp)
                )
                .clickable { onImageClick(url) }
        )
    }
}
