/*
 * A function object that writes each incoming string into the shared notes state.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateQuoteNotes(
    private val notes: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        notes.value = it
    }
}
