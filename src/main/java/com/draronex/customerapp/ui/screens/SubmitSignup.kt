/*
 * Reads the name, email, phone and password states when invoked and passes them to the view
 * model's signup.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

import com.draronex.customerapp.ui.viewmodels.AuthViewModel

internal class SubmitSignup(
  private val authVm: AuthViewModel,
  private val nameState: MutableState<String>,
  private val emailState: MutableState<String>,
  private val phoneState: MutableState<String>,
  private val passwordState: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // The stored phone digits are sent with +91 prepended.
    authVm.signup(nameState.value, emailState.value,  "+91${phoneState.value}", passwordState.value)
  }
}
