/*
 * A click handler that writes the tapped image URL into shared state, so readers of that state
 * recompose with it.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowHistoryImagePreview(
    private val previewImageUrlDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        previewImageUrlDelegate.value = it
    }
}
