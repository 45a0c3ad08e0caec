/*
 * A no-argument callback that flips checkedState, for cases where the caller supplies no new
 * value.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleAgreementChecked(
    private val checkedState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // checked = !checked
        setChecked(checkedState, (!isChecked(checkedState)))
    }
}
