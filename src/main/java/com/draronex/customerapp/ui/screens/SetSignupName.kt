package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SignupScreenSignupScreenClosure2x2x1x1x1(private val nameState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    nameState.value = it
  }
}
