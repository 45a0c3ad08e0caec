package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

// Stores the text typed into the reject reason field.
internal class SetFineRejectReason(
    private val rejectReason: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        rejectReason.value = it
    }
}
