/*
 * Closes the fine reject form by writing false to the visibility state it shares.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

// Hides the reject form.
internal class HideFineRejectForm(
    private val showRejectForm: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showRejectForm.value = false
    }
}
