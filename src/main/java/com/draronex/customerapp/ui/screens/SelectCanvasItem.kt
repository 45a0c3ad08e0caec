package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

import com.draronex.customerapp.utils.LayoutEditorItem

internal class CmsOwnerLayoutEditorScreenCmsOwnerLayoutEditorDialogClosure3x1x1x2x2x1x4(
    private val item: LayoutEditorItem,
    private val selectedTextId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selectedTextId.value = item.id
    }
}
