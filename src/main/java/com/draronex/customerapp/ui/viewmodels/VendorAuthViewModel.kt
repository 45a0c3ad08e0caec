/*
 * Drives vendor phone login. sendOtp starts Firebase phone auth and verifyOtp checks the typed
 * code; both lead to finalizeLogin, which trades the Firebase ID token for the app's vendor
 * session. registerVendor first keeps the new vendor's name and GST in this instance, so
 * verification must go through the same view model for them to be sent. Progress and errors flow
 * through the state flow. acceptTerms instead reports through callbacks and updates only
 * SessionManager's terms flag.
 */
package com.draronex.customerapp.ui.viewmodels

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.VendorOtpLoginRequest
import com.draronex.customerapp.utils.FirebasePhoneAuth
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Vendor sign-up and login by phone and one-time code (as [AuthViewModel] does for customers), and the agreement. */
class VendorAuthViewModel : ViewModel() {

    private val api = ApiClient.api

    private val _state = MutableStateFlow<VendorAuthState>(VendorAuthState.Idle)
    val state: StateFlow<VendorAuthState> = _state

    // A new vendor's details, held until the OTP is verified
    private var pendingName = ""
    private var pendingGst = ""

    fun sendOtp(activity: Activity, phone: String) {
        _state.value = VendorAuthState.Loading
        // A phone without a leading + is sent with +91 before it, so "12345" goes as "+9112345".
        // Success shows the number as typed. Auto-verification calls finalizeLogin with no success
        // callback.
        FirebasePhoneAuth.sendOtp(
            phone          = if (phone.startsWith("+")) phone else "+91$phone",
            activity       = activity,
            onCodeSent     = { _state.value = VendorAuthState.Success("OTP sent to $phone") },
            onAutoVerified = { viewModelScope.launch { finalizeLogin() } },
            onError        = { msg -> _state.value = VendorAuthState.Error(msg) },
        )
    }

    /** A new vendor: keeps name and GST for the login that follows the OTP. The server takes no referral code. */
    fun registerVendor(activity: Activity, phone: String, name: String, gstNumber: String, referralCode: String) {
        pendingName = name
        pendingGst = gstNumber
        // The pending details are set before the code is sent, so the later finalizeLogin includes
        // them.
        sendOtp(activity, phone)
    }

    fun verifyOtp(otp: String, onSuccess: () -> Unit) {
        _state.value = VendorAuthState.Loading
        FirebasePhoneAuth.verifyOtp(
            code      = otp,
            onSuccess = { viewModelScope.launch { finalizeLogin(onSuccess) } },
            onError   = { msg -> _state.value = VendorAuthState.Error(msg) },
        )
    }

    /**
     * Blank pending name and GST go as null, so a plain login sends neither. The request uses the
     * last ID token FirebasePhoneAuth holds; a blank token fails before any network call.
     */
    private suspend fun finalizeLogin(onSuccess: (() -> Unit)? = null) {
        try {
            val idToken = FirebasePhoneAuth.lastIdToken
            if (idToken.isNullOrBlank()) {
                _state.value = VendorAuthState.Error("Authentication failed. Please try again.")
                return
            }
            val resp = api.loginVendorWithOtp(
                VendorOtpLoginRequest(idToken, pendingName.ifBlank { null }, pendingGst.ifBlank { null })
            )
            val body = resp.body()
            // Needs a 2xx reply, ok true and a non-blank token; anything else shows the server
            // message or the HTTP status code.
            if (resp.isSuccessful && body?.ok == true && !body.token.isNullOrBlank()) {
                SessionManager.token = body.token
                SessionManager.isVendor = true
                // Terms count as accepted exactly when the returned vendor has termsAcceptedAt; a
                // missing vendor counts as not accepted.
                SessionManager.vendorTermsAccepted = body.vendor?.termsAcceptedAt != null
                // Pending details are cleared only on success, so a failed login can be retried
                // with the same name and GST.
                pendingName = ""
                pendingGst = ""
                _state.value = VendorAuthState.Success()
                onSuccess?.invoke()
            } else {
                _state.value = VendorAuthState.Error(body?.message ?: "Login failed (${resp.code()}). Please try again.")
            }
        } catch (e: Exception) {
            _state.value = VendorAuthState.Error(e.message ?: "Network error")
        }
    }

    /**
     * Reports through the callbacks and leaves the state flow alone; on success only the local
     * terms flag changes.
     */
    fun acceptTerms(onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = api.acceptVendorTerms()
                val body = resp.body()
                if (resp.isSuccessful && body?.ok == true) {
                    SessionManager.vendorTermsAccepted = true
                    onSuccess()
                } else {
                    onError(body?.message ?: "Could not accept the agreement (${resp.code()})")
                }
            } catch (e: Exception) {
                onError(e.message ?: "Network error")
            }
        }
    }

    /**
     * Same call as acceptTerms under a second name.
     */
    fun acceptAgreementAndContinue(onSuccess: () -> Unit, onError: (String) -> Unit) = acceptTerms(onSuccess, onError)

    /**
     * Returns the state to Idle; pending name and GST are kept.
     */
    fun resetState() { _state.value = VendorAuthState.Idle }
}
