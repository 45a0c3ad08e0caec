package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SignupScreenSignupScreenClosure2x2x1x3x1(private val emailState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    emailState.value = it
  }
}
