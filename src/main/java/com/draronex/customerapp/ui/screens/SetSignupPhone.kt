package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSignupPhone(private val phoneState: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    // Accept at most 10 characters and keep only the digits
    if (it.length <= 10) phoneState.value = it.filter { c -> c.isDigit() }
  }
}
