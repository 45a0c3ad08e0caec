package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QuoteScreenQuoteScreenClosure2x2x6x1(private val size: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        size.value = value
    }
}
