/*
 * Models a send flow as idle, sending, success, or error with message.
 */
package com.draronex.customerapp.ui.screens

private sealed class SetupState {
    object Idle    : SetupState()
    object Sending : SetupState()
    object Success : SetupState()
    data class Error(val message: String) : SetupState()
}
