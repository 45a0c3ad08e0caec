/*
 * A sealed hierarchy lets a `when` over these states be exhaustive; only Authenticated and Error
 * carry data, a role or a message.
 */
package com.draronex.customerapp.ui.viewmodels

/** States of the CMS sign-in bridge. */
sealed class CmsBridgeOutcome {
    object Idle : CmsBridgeOutcome()
    object Loading : CmsBridgeOutcome()
    data class Authenticated(val role: String) : CmsBridgeOutcome()
    object NeedsSignup : CmsBridgeOutcome()
    object NoAppLogin : CmsBridgeOutcome()
    data class Error(val message: String) : CmsBridgeOutcome()
}
