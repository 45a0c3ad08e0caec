/*
 * Hands update a function that copies the LayoutEditorItem with bg set to the given hex string;
 * this class does no validation or parsing.
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class SetTextBackgroundColour(
    private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit),
) : Function1<String, Unit> {
    override fun invoke(hex: String) {
        update { it.copy(bg = hex) }
    }
}
