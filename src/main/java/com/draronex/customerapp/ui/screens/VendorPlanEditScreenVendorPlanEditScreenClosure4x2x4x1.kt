package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class VendorPlanEditScreenVendorPlanEditScreenClosure4x2x4x1(private val showAddStage: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAddStage.value = true
    }
}
