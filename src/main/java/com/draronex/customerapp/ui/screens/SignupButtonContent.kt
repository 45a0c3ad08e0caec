/*
 * Chooses the signup button's inner content from the observed auth state: a small white spinner
 * while loading, otherwise the bold Create Account label.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draronex.customerapp.ui.viewmodels.AuthState

internal class SignupButtonContent(private val stateDelegate: State<AuthState>) {
  @Composable
  operator fun invoke(button: RowScope) {
    // Reading the State value here makes recomposition follow auth state changes; any non-Loading
    // state, including errors, shows the label.
    if (stateDelegate.value is AuthState.Loading) {
      CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        color = Color.White,
        strokeWidth = 2.dp,
      )
    } else {
      Text(
        "Create Account",
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
      )
    }
  }
}
