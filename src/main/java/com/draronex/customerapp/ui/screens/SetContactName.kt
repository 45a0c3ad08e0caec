/*
 * Writes each new name text straight into the shared state holder, unchanged.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

class SetContactName(
    private val nameState: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        nameState.value = it
    }
}
