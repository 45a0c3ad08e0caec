package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class VendorAgreementScreenVendorAgreementScreenClosure1x1x2x1x1(
    private val checkedState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // checked = !checked
        setChecked(checkedState, (!isChecked(checkedState)))
    }
}
