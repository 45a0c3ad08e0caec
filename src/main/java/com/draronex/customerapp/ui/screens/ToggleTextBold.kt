/*
 * Hands update a function that flips bold on whatever item update passes in, so the result depends
 * on the current value.
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class ToggleTextBold(private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit)) :
    Function0<Unit> {
    override fun invoke() {
        update { it.copy(bold = !it.bold) }
    }
}
