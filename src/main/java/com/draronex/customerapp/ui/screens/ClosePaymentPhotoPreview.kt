/*
 * Callable that dismisses the payment photo preview by clearing the shared preview URL state.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePaymentPhotoPreview(
    val previewImageUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        previewImageUrl.value = null
    }
}
