package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class VendorAgreementScreenVendorAgreementScreenClosure1x1x2x2x1x1(
    private val checkedState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        setChecked(checkedState, checked)
    }
}
