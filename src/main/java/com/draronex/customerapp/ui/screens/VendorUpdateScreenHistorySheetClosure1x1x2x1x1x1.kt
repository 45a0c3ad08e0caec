package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class VendorUpdateScreenHistorySheetClosure1x1x2x1x1x1(
    private val previewImageUrlDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        previewImageUrlDelegate.value = it
    }
}
