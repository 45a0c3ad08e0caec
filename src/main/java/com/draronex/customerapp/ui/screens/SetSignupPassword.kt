/*
 * Writes each incoming text value unchanged into the shared password state holder.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSignupPassword(private val passwordState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    passwordState.value = it
  }
}
