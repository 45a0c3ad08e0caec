package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CmsOwnerLayoutEditorScreenTextStyleToolbarClosure1x1x9x1(private val fontExpanded: MutableState<Boolean>) :
    Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fontExpanded.value = it
    }
}
