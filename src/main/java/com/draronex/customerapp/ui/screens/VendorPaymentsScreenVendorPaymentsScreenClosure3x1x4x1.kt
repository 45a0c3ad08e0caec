package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class VendorPaymentsScreenVendorPaymentsScreenClosure3x1x4x1(
    val previewImageUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        previewImageUrl.value = null
    }
}
