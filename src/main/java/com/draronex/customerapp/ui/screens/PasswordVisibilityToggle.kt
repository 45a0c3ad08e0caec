/*
 * Draws an icon button that flips a shared Boolean state on each click; the icon is VisibilityOff
 * while it is true, Visibility otherwise.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PasswordVisibilityToggle(private val showPasswordState: MutableState<Boolean>) {
  @Composable
  operator fun invoke() {
    IconButton(
      onClick = remember { { showPasswordState.value = !showPasswordState.value } },
    ) {
      Icon(
        if (showPasswordState.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        null,
      )
    }
  }
}
