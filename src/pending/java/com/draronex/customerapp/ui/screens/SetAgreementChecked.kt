/*
 * A Boolean callback that writes the value it receives into checkedState, replacing it instead of
 * toggling it.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SetAgreementChecked(
    private val checkedState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        setChecked(checkedState, checked)
    }
}
