/*
 * Hands update a function that copies the LayoutEditorItem with valign set to the given string;
 * the value is passed on unchecked.
 */
package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class SetTextVerticalAlign(
    private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit),
) : Function1<String, Unit> {
    override fun invoke(v: String) {
        update { it.copy(valign = v) }
    }
}
