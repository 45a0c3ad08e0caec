package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class VendorUpdateScreenHistorySheetClosure1x1x2x1x2x1(
    private val previewVideoUrlDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        previewVideoUrlDelegate.value = it
    }
}
