package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.draronex.customerapp.utils.LayoutEditorItem

internal class CmsOwnerLayoutEditorScreenCmsOwnerLayoutEditorDialogClosure2x1(
    private val items: SnapshotStateList<LayoutEditorItem>,
    private val idSeq: MutableState<Long>,
    private val loaded: MutableState<Boolean>,
) : (List<LayoutEditorItem>) -> Unit {
    override fun invoke(p1: List<LayoutEditorItem>) {
        items.clear()
        items.addAll(p1)
        idSeq.value = (p1.maxOfOrNull { it.id } ?: -1L) + 1
        loaded.value = true
    }
}
