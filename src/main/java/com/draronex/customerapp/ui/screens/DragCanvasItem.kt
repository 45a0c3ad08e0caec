/*
 * Lets the user drag an item across the canvas, moving it in the shared list by each drag step
 * converted into canvas fractions and clamped inside the canvas.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

import com.draronex.customerapp.utils.LayoutEditorItem

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class DragCanvasItem(
    private val item: LayoutEditorItem,
    private val selectedTextId: MutableState<Long?>,
    private val canvasSize: MutableState<IntSize>,
    private val items: SnapshotStateList<LayoutEditorItem>,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerScope: PointerInputScope) {
        pointerScope.detectDragGestures(
            onDrag = { change, drag ->
                change.consume()
                if (item.isText) selectedTextId.value = item.id
                items.updateItem(item.id) { o ->
                    val cs = canvasSize.value
                    // Reads the list's current copy o rather than the captured item; pixels over
                    // canvas width become a fraction, coerceAtLeast(1) avoids dividing by zero
                    // before the size is known, and the clamp keeps the far edge inside, e.g. w
                    // 0.3 caps x at 0.7.
                    val nx = (o.x + drag.x / cs.width.coerceAtLeast(1)).coerceIn(0f, 1f - o.w)
                    val ny = (o.y + drag.y / cs.height.coerceAtLeast(1)).coerceIn(0f, 1f - o.h)
                    o.copy(x = nx, y = ny)
                }
            },
        )
    }
}
