package com.draronex.customerapp.ui.viewmodels

/**
 * Four vendor authentication states; only Success and Error carry a message, and Success's message
 * defaults to empty.
 */
sealed class VendorAuthState {
    object Idle : VendorAuthState()
    object Loading : VendorAuthState()
    data class Success(val message: String = "") : VendorAuthState()
    data class Error(val message: String) : VendorAuthState()
}
