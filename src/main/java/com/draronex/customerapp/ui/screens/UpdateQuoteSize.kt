/*
 * Stores each new size text in the given state, replacing the earlier value.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateQuoteSize(private val size: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        size.value = value
    }
}
