/*
 * Stores each new message text in the given state, replacing the earlier value.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateQuoteMessage(private val message: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        message.value = value
    }
}
