package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class CmsOwnerLayoutEditorScreenTextStyleToolbarClosure1x1x5x1(
    private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit),
) : Function1<String, Unit> {
    override fun invoke(hex: String) {
        update { it.copy(bg = hex) }
    }
}
