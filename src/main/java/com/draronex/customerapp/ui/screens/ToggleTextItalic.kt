package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class CmsOwnerLayoutEditorScreenTextStyleToolbarClosure1x1x6x2x1(private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit)) :
    Function0<Unit> {
    override fun invoke() {
        update { it.copy(italic = !it.italic) }
    }
}
