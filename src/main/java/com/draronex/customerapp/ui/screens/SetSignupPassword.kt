package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SignupScreenSignupScreenClosure2x2x1x4x1(private val passwordState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    passwordState.value = it
  }
}
