package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

// Hides the reject form.
internal class VendorFineModalVendorFineResponseModalClosure3x1x1x8x1x1(
    private val showRejectForm: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showRejectForm.value = false
    }
}
