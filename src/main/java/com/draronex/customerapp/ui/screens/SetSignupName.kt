/*
 * Stores each new text value unchanged into the shared name state.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSignupName(private val nameState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    nameState.value = it
  }
}
