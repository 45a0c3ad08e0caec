/*
 * Holds an activity's fixed name and an applicable flag kept as Compose state, so readers
 * recompose when it changes.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class EditActivityState(
    val name: String,
    applicable: Boolean = true,
) {
    var applicable by mutableStateOf(applicable)
}
