/*
 * Draws a layout editor canvas in Compose: a black, rounded box sized to fill the available space
 * at a fixed width-to-height ratio. Each LayoutEditorItem is placed and sized in proportion to the
 * canvas's measured pixel size. Text items draw styled, aligned text, video items draw a thumbnail
 * with a play icon, and other items draw an image. Every item gets a border, a remove button and
 * four corner handles. Tapping, dragging, removing and resizing are handed to handler objects that
 * share the item list, the selected-text id and the measured canvas size held in canvasPx.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlin.ranges.coerceAtLeast

/**
 * Holds the inputs the canvas needs between recompositions. The same items list and selectedTextId
 * state are handed to every gesture and click handler built below, so those handlers and this
 * drawing code work on one shared copy of editor state.
 */
internal class LayoutCanvas(
    private val ratio: Float,
    private val items: SnapshotStateList<LayoutEditorItem>,
    private val density: Density,
    private val selectedTextId: MutableState<Long?>,
    private val thumbLoader: ImageLoader,
) {
    /**
     * Declared as an operator so an instance can be called like a composable function from inside
     * a BoxWithConstraints content block, using that scope's size limits.
     */
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        val maxWidth = boxWithConstraintsScope.maxWidth
        val maxHeight = boxWithConstraintsScope.maxHeight
        // Picks the largest box with width/height equal to ratio. Example: ratio 0.5625, max
        // 360×800dp gives 360/0.5625 = 640 ≤ 800, so the box is 360×640. With max 360×500dp, 640 >
        // 500, so the box is 500×0.5625 = 281.25 wide and 500 high.
        val fitWidth: Dp = if (maxWidth / ratio <= maxHeight) maxWidth else maxHeight * ratio
        val fitHeight = if (maxWidth / ratio <= maxHeight) maxWidth / ratio else maxHeight

        // Starts at IntSize.Zero, so until the size callback stores a real size, every item has
        // 0×0 pixels and text falls back to the 8px floor. Because geometry reads canvasPx.value,
        // updating it recomposes the items at their proper size.
        val canvasPx: MutableState<IntSize> = remember { mutableStateOf(IntSize.Zero) }

        Box(
            modifier = Modifier
                .size(fitWidth, fitHeight)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.Black)
                .onSizeChanged(remember { RecordCanvasSize(canvasPx) }),
        ) {

            // An empty list shows only this hint. Items are never drawn alongside it, since
            // forEach below has nothing to iterate.
            if (items.isEmpty()) {
                Text(
                    text = "Add photos, videos or text",
                    color = Color.White.copy(alpha = 0.5f),
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            // key(item.id) ties each item's remembered state and gesture handlers to its id rather
            // than its list position, so removing or reordering items does not move state onto a
            // neighbour.
            items.forEach { item ->
                key(item.id) {
                    // item.w and item.h are scaled by the measured canvas pixels, so the stored
                    // values stay independent of screen size. For example, w = 0.5 on a 720px-wide
                    // canvas gives 360px.
                    val widthPx = item.w * canvasPx.value.width
                    val heightPx = item.h * canvasPx.value.height
                    // Only text items can be selected. A media item whose id matches
                    // selectedTextId still counts as unselected.
                    val selected = selectedTextId.value == item.id && item.isText
                    // Media items always get the strong blue border. Text items get a solid darker
                    // blue when selected and a fainter blue otherwise.
                    val borderColor: Color = when {
                        !item.isText -> Color(0xFF3B82F6).copy(alpha = 0.9f)
                        selected -> Color(0xFF2563EB)
                        else -> Color(0xFF3B82F6).copy(alpha = 0.55f)
                    }
                    // Tap selection is enabled only for text. The drag handler is keyed on item.id
                    // and canvasPx.value, so its pointerInput block restarts with fresh values
                    // whenever the canvas is resized.
                    Box(
                        modifier = Modifier
                            .offset(CanvasItemOffset(item, canvasPx))
                            .size(width = with(density) { widthPx.toDp() }, height = with(density) { heightPx.toDp() })
                            .border(
                                width = 2.dp,
                                color = borderColor,
                                shape = RoundedCornerShape(2.dp),
                            )
                            .clickable(
                                enabled = item.isText,
                                onClick = SelectCanvasItem(item, selectedTextId),
                            )
                            .pointerInput(
                                item.id,
                                canvasPx.value,
                                DragCanvasItem(item, selectedTextId, canvasPx, items),
                            ),
                    ) {

                        // Only the exact string "text" takes this branch. Any other type falls
                        // through to the video or image rendering.
                        if (item.type == "text") {
                            // Maps valign and align to a content alignment. Any valign other than
                            // "top" or "bottom" means vertical center, and any align other than
                            // "left" or "right" means horizontal center. For example, valign
                            // "middle" with align "right" gives CenterEnd.
                            val textAlignment: Alignment =
                                if (item.valign == "top") {
                                    when (item.align) {
                                        "left" -> Alignment.TopStart
                                        "right" -> Alignment.TopEnd
                                        else -> Alignment.TopCenter
                                    }
                                } else {
                                    if (
                                        item.valign == "bottom"
                                    ) {
                                        when (item.align) {
                                            "left" -> Alignment.BottomStart
                                            "right" -> Alignment.BottomEnd
                                            else -> Alignment.BottomCenter
                                        }
                                    } else {
                                        when (item.align) {
                                            "left" -> Alignment.CenterStart
                                            "right" -> Alignment.CenterEnd
                                            else -> Alignment.Center
                                        }
                                    }
                                }

                            // The background fills the whole item box, not just the text, and is
                            // applied only when bgOn is set.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .then(
                                        if (item.bgOn) Modifier.background(safeColor(item.bg)) else Modifier,
                                    ),
                                contentAlignment = textAlignment,
                            ) {
                                // The font size is a fraction of the canvas height, with a floor
                                // of 8px, then converted to sp through density. Example: fontFrac
                                // 0.05 on a 640px-tall canvas gives 32px; on a zero-height canvas
                                // it gives 8px.
                                val fontPx: Float = (item.fontFrac * canvasPx.value.height).coerceAtLeast(8f)
                                // When hollow is set, the fill colour is Transparent, so no glyph
                                // fill is drawn. When singleLine is set, the text is limited to
                                // one line.
                                Text(
                                    text = item.text,
                                    color = if (item.hollow) Color.Transparent else safeColor(item.color),
                                    fontSize = with(density) { fontPx.toSp() },
                                    fontWeight = if (item.bold) FontWeight.Bold else FontWeight.Normal,
                                    fontStyle = if (item.italic) FontStyle.Italic else FontStyle.Normal,
                                    textDecoration = if (item.underline) TextDecoration.Underline else null,
                                    textAlign = when (item.align) {
                                        "left" -> TextAlign.Left
                                        "right" -> TextAlign.Right
                                        else -> TextAlign.Center
                                    },
                                    maxLines = if (item.singleLine) 1 else Int.MAX_VALUE,
                                )
                            }
                        } else {
                            // Only video items use thumbLoader. The uri is preferred, with file
                            // used as the model when uri is null.
                            if (item.type == "video") {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color(0xFF111827)),
                                ) {

                                    // Crop scaling fills the item box and clips any overflow, so
                                    // the thumbnail ignores its own aspect ratio.
                                    AsyncImage(
                                        model = item.uri ?: item.file,
                                        contentDescription = null,
                                        imageLoader = thumbLoader,
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop,
                                    )
                                    // The play icon sits centred over the thumbnail and marks the
                                    // item as video.
                                    Icon(
                                        imageVector = Icons.Default.PlayArrow,
                                        contentDescription = null,
                                        modifier = Modifier.align(Alignment.Center),
                                        tint = Color.White.copy(alpha = 0.9f),
                                    )
                                }
                            } else {
                                // Plain images load through the default image loader, also
                                // preferring uri over file.
                                AsyncImage(
                                    model = item.uri ?: item.file,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }

                        // Every item type gets this remove button at the top centre. It is
                        // declared after the content so it draws on top of it.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = 2.dp)
                                .size(22.dp)
                                .clip(CircleShape)
                                .background(Color(0xFFDC2626))
                                .clickable(
                                    onClick = RemoveCanvasItem(item, items, selectedTextId),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Remove",
                                tint = Color.White,
                                modifier = Modifier.size(13.dp),
                            )
                        }

                        // Each triple gives a corner and which edges that corner moves: hasLeft is
                        // true for the left corners and hasTop for the top corners. Each handler
                        // is keyed like the drag handler, so it restarts when the canvas size
                        // changes.
                        listOf(
                            Triple(Alignment.TopStart, true, true),
                            Triple(Alignment.TopEnd, false, true),
                            Triple(Alignment.BottomStart, true, false),
                            Triple(Alignment.BottomEnd, false, false),
                        ).forEach { (corner, hasLeft, hasTop) ->
                            Box(
                                modifier = Modifier
                                    .align(corner)
                                    .size(28.dp)
                                    .pointerInput(
                                        item.id,
                                        canvasPx.value,
                                        ResizeCanvasItemFromCorner(
                                            item,
                                            canvasPx,
                                            hasLeft,
                                            hasTop,
                                            items,
                                        ),
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The visible dot is 13dp, while the surrounding 28dp box is the
                                // touch target that receives the resize gesture.
                                Box(
                                    modifier = Modifier
                                        .size(13.dp)
                                        .clip(CircleShape)
                                        .background(Color(0xFF2563EB)),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
