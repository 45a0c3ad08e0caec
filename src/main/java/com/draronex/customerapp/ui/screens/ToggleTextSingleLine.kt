/*
 * Hands update a function that copies the item with singleLine negated, so the new value depends
 * on the item update supplies.
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class ToggleTextSingleLine(private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit)) :
    Function0<Unit> {
    override fun invoke() {
        update { it.copy(singleLine = !it.singleLine) }
    }
}
