/*
 * Writes the Boolean it is called with into the shared fontExpanded state, so anything reading
 * that state sees the new value.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SetFontMenuExpanded(private val fontExpanded: MutableState<Boolean>) :
    Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fontExpanded.value = it
    }
}
