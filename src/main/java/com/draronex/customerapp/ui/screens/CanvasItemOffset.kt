package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.draronex.customerapp.utils.LayoutEditorItem

import kotlin.math.roundToInt

internal class CmsOwnerLayoutEditorScreenCmsOwnerLayoutEditorDialogClosure3x1x1x2x2x1x1(
    private val item: LayoutEditorItem,
    private val canvasSize: MutableState<IntSize>,
) : (Density) -> IntOffset {
    override fun invoke(p1: Density): IntOffset {
        return IntOffset(
            (item.x * canvasSize.value.width).roundToInt(),
            (item.y * canvasSize.value.height).roundToInt(),
        )
    }
}
