/*
 * A closed set of four states, where only Error carries data: a message string.
 */
package com.draronex.customerapp.ui.screens

internal sealed class SwitchInputState {
    object Idle    : SwitchInputState()
    object Sending : SwitchInputState()
    object Success : SwitchInputState()
    data class Error(val message: String) : SwitchInputState()
}
