/*
 * Replaces the editor's item list with a loaded layout, resets the id counter past the largest
 * loaded id, then marks loading as done.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.draronex.customerapp.utils.LayoutEditorItem

internal class ApplyLoadedLayout(
    private val items: SnapshotStateList<LayoutEditorItem>,
    private val idSeq: MutableState<Long>,
    private val loaded: MutableState<Boolean>,
) : (List<LayoutEditorItem>) -> Unit {
    override fun invoke(loadedItems: List<LayoutEditorItem>) {
        items.clear()
        items.addAll(loadedItems)
        // An empty load gives 0; loaded ids 3 and 7 give 8.
        idSeq.value = (loadedItems.maxOfOrNull { it.id } ?: -1L) + 1
        loaded.value = true
    }
}
