/*
 * Callback that writes each new text value straight into the shared email state.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSignupEmail(private val emailState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    emailState.value = it
  }
}
