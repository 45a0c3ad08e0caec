/*
 * Marks the given item as selected by storing its id, whatever kind of item it is.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

import com.draronex.customerapp.utils.LayoutEditorItem

internal class SelectCanvasItem(
    private val item: LayoutEditorItem,
    private val selectedTextId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selectedTextId.value = item.id
    }
}
