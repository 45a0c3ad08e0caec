package com.draronex.customerapp.ui.viewmodels

/** States of the CMS KYC sign-up. */
sealed class CmsSignupState {
    /**
     * Starts Idle, goes to Loading, then ends in Success with a role or in Error.
     */
    object Idle : CmsSignupState()
    object Loading : CmsSignupState()
    data class Success(val role: String) : CmsSignupState()
    data class Error(val message: String) : CmsSignupState()
}
