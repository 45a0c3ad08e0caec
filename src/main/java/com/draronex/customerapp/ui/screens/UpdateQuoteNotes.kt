package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QuoteBottomSheetQuoteFormContentClosure2x2x2x7x1(
    private val notes: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        notes.value = it
    }
}
