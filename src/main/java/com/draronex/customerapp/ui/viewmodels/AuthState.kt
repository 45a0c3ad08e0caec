/*
 * Auth screen states: idle, loading, success with an optional message, or error.
 */
package com.draronex.customerapp.ui.viewmodels

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class Success(val message: String = "") : AuthState()
    data class Error(val message: String) : AuthState()
}
