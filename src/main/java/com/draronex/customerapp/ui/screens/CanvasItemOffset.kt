/*
 * Turns an item's fractional x and y into a pixel offset on the recorded canvas size, rounding to
 * whole pixels.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.draronex.customerapp.utils.LayoutEditorItem

import kotlin.math.roundToInt

internal class CanvasItemOffset(
    private val item: LayoutEditorItem,
    private val canvasSize: MutableState<IntSize>,
) : (Density) -> IntOffset {
    /**
     * The density argument is not used; x 0.25 on a 400-pixel-wide canvas gives 100.
     */
    override fun invoke(density: Density): IntOffset {
        return IntOffset(
            (item.x * canvasSize.value.width).roundToInt(),
            (item.y * canvasSize.value.height).roundToInt(),
        )
    }
}
