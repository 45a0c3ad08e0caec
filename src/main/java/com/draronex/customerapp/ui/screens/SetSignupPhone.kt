package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SignupScreenSignupScreenClosure2x2x1x2x1(private val phoneState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    // Accept at most 10 characters and keep only the digits
    if (it.length <= 10) phoneState.value = it.filter { c -> c.isDigit() }
  }
}
