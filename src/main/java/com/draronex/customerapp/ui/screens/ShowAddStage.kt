/*
 * Zero-argument callback that only sets the shared showAddStage flag to true.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAddStage(private val showAddStage: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAddStage.value = true
    }
}
