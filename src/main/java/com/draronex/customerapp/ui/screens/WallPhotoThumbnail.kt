/*
 * Draws one thumbnail of a horizontal photo strip: a cropped image at a fixed width with a
 * position badge in its bottom-end corner. Every thumbnail shares the caller's nullable
 * viewerIndex state. A click only ever writes this item's own non-null index into it, and the
 * caller reads that state to decide which photo the viewer shows.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

// Item content of WallPhotoStrip's row: a photo thumbnail with an index badge;
// clicking it opens the viewer at that photo.
internal class WallPhotoThumbnail(
    private val viewerIndex: MutableState<Int?>,
    private val urls: List<String>,
    private val height: Dp,
) {
    /**
     * index reads urls directly, so it must lie in 0 until urls.size; scope is the lazy item scope
     * the row passes in.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // remember keyed on index keeps the same click lambda across recompositions, so a new
        // handler is built only when this slot's index changes.
        Box(
            modifier = Modifier.clickable(onClick = remember(index) { { viewerIndex.value = index } }),
        ) {
            // Width is fixed at 230 dp and height comes from the constructor; Crop fills that box
            // and trims any overflow, and the clip then rounds the corners.
            AsyncImage(
                model = urls[index],
                contentDescription = null,
                modifier = Modifier.width(230.dp).height(height).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            // Declared after the image inside the Box, so the badge draws on top of it; the
            // 0.55-alpha black backing keeps the white text readable over any photo.
            Surface(
                modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.Black.copy(alpha = 0.55f),
            ) {
                // Shows a one-based position with no spaces, e.g. index 0 of four photos reads
                // "1/4".
                Text(
                    text = "${index + 1}/${urls.size}",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
