/*
 * A click handler that writes the tapped video URL into shared state, so readers of that state
 * recompose with it.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowHistoryVideoPreview(
    private val previewVideoUrlDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        previewVideoUrlDelegate.value = it
    }
}
