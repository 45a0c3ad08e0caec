package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class CmsOwnerLayoutEditorScreenCmsOwnerLayoutEditorDialogClosure3x1x1x2x1x1(
    private val canvasSize: MutableState<IntSize>,
) : (IntSize) -> Unit {
    override fun invoke(p1: IntSize) {
        canvasSize.value = p1
    }
}
