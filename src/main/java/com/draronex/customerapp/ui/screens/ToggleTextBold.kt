package com.draronex.customerapp.ui.screens

import com.draronex.customerapp.utils.LayoutEditorItem

internal class CmsOwnerLayoutEditorScreenTextStyleToolbarClosure1x1x6x1x1(private val update: (((LayoutEditorItem) -> LayoutEditorItem) -> Unit)) :
    Function0<Unit> {
    override fun invoke() {
        update { it.copy(bold = !it.bold) }
    }
}
