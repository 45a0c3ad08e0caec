/*
 * Writes each new message text into the shared state holder, unchanged.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

class SetContactMessage(
    private val messageState: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        messageState.value = it
    }
}
