package com.draronex.customerapp.ui.screens

internal class CmsBookingScreenMultiFilterRowClosure2x1x1x1(
    private val onToggle: (String) -> Unit,
    private val v: String,
) : () -> Unit {
    override fun invoke() {
        onToggle(v)
    }
}
