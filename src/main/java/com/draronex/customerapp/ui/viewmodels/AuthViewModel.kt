/*
 * Runs customer sign-in and sign-up. A phone number is checked against the backend, an OTP is sent
 * and verified through FirebasePhoneAuth, and the resulting Firebase ID token is exchanged with
 * the backend for a session token stored in SessionManager. sendOtp must run first, because it
 * records the pending phone, name and referral code that finalizeFirebaseAuth later sends.
 * Progress is exposed as AuthState through one StateFlow, while profile refresh and logout update
 * SessionManager directly.
 */
package com.draronex.customerapp.ui.viewmodels

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CheckPhoneRequest
import com.draronex.customerapp.network.dto.FirebasePhoneAuthRequest
import com.draronex.customerapp.network.dto.SignupRequest
import com.draronex.customerapp.utils.FirebasePhoneAuth
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class AuthViewModel : ViewModel() {

    private val api = ApiClient.api

    /**
     * Starts Idle. sendOtp, verifyOtp and signup set Loading first and end in Success or Error,
     * while logout and resetState return it to Idle.
     */
    private val _state = MutableStateFlow<AuthState>(AuthState.Idle)
    val state: StateFlow<AuthState> = _state

    // Hold pending phone/details while waiting for OTP verification
    private var pendingPhone = ""
    private var pendingName = ""
    private var pendingReferralCode = ""

    /**
     * Returns null, not false, on a non-2xx response, an ok flag that is not true, or any
     * exception, so callers can tell "unknown" apart from "not registered". It never changes
     * state.
     */
    suspend fun checkPhoneExists(phone: String): Boolean? {
        return try {
            // Bare numbers get the +91 prefix, e.g. "9876543210" becomes "+919876543210", while
            // "+44..." is kept as is.
            val normalised = if (!phone.startsWith("+")) "+91$phone" else phone
            val resp = api.checkPhone(CheckPhoneRequest(normalised))
            val body = resp.body()
            if (resp.isSuccessful && body?.ok == true) body.exists else null
        } catch (_: Exception) { null }
    }

    fun sendOtp(phone: String, activity: Activity, name: String = "", referralCode: String = "") {
        _state.value = AuthState.Loading
        // The same +91 normalisation as checkPhoneExists, so both calls send the backend the same
        // form.
        val formattedPhone = if (phone.startsWith("+")) phone else "+91$phone"
        pendingPhone = formattedPhone
        pendingName  = name
        pendingReferralCode = referralCode
        FirebasePhoneAuth.sendOtp(
            phone     = formattedPhone,
            activity  = activity,
            onCodeSent = {
                _state.value = AuthState.Success("OTP sent to $phone")
            },
            onAutoVerified = {
                // Instant verification without manual code entry
                viewModelScope.launch {
                    // No onSuccess is passed on this path, so the caller learns of completion only
                    // through state.
                    finalizeFirebaseAuth()
                }
            },
            onError    = { msg ->
                _state.value = AuthState.Error(msg)
            }
        )
    }

    fun verifyOtp(phone: String, otp: String, onSuccess: () -> Unit) {
        _state.value = AuthState.Loading
        FirebasePhoneAuth.verifyOtp(
            code      = otp,
            onSuccess = { viewModelScope.launch { finalizeFirebaseAuth(onSuccess) } },
            onError   = { msg -> _state.value = AuthState.Error(msg) }
        )
    }

    /**
     * Shared by the auto-verified and manual OTP paths, and it relies on the pending fields set by
     * the latest sendOtp.
     */
    internal suspend fun finalizeFirebaseAuth(onSuccess: (() -> Unit)? = null) {
        try {
            val idToken = FirebasePhoneAuth.lastIdToken
            // A missing token reports an error without making any backend call.
            if (idToken.isNullOrBlank()) {
                _state.value = AuthState.Error("Authentication failed. Please try again.")
                return
            }
            val resp = api.loginWithFirebasePhone(
                FirebasePhoneAuthRequest(
                    idToken      = idToken,
                    phoneNumber  = pendingPhone,
                    name         = pendingName.ifBlank { null },
                    referralCode = pendingReferralCode.ifBlank { null }
                )
            )
            val body = resp.body()
            // Logs only whether a token exists, never the token itself.
            Log.d("AuthViewModel", "firebase-phone response: code=${resp.code()} ok=${body?.ok} hasToken=${!body?.token.isNullOrBlank()} msg=${body?.message}")
            // Login succeeds only with a 2xx status, ok == true and a non-blank token, so a 200
            // without a token is treated as a failure.
            if (resp.isSuccessful && body?.ok == true && !body.token.isNullOrBlank()) {
                SessionManager.token         = body.token
                val u = body.user
                // When the user object is absent, only the token is replaced and earlier user
                // fields stay in SessionManager.
                if (u != null) {
                    SessionManager.userId        = u.id
                    SessionManager.userName      = u.name
                    SessionManager.userEmail     = u.email
                    SessionManager.userPhone     = u.phone
                    SessionManager.referralCode  = u.referralCode
                    SessionManager.walletBalance = u.walletBalance
                }
                _state.value = AuthState.Success()
                // Invoked after state becomes Success, so the callback sees the stored session.
                onSuccess?.invoke()
            } else {
                val errStr = try { resp.errorBody()?.string() } catch (_: Exception) { null }
                Log.e("AuthViewModel", "firebase-phone failed: code=${resp.code()} body=$errStr")
                // The message is chosen in order: body message, then the "message" field of the
                // JSON error body, then a generic text, e.g. "Login failed (401). Please try
                // again.".
                val msg = body?.message ?: try {
                    if (!errStr.isNullOrBlank()) JSONObject(errStr).optString("message","") else ""
                } catch (_: Exception) { "" }
                _state.value = AuthState.Error(msg.ifBlank { "Login failed (${resp.code()}). Please try again." })
            }
        } catch (e: Exception) {
            Log.e("AuthViewModel", "firebase-phone exception: ${e.message}", e)
            _state.value = AuthState.Error(e.message ?: "Network error")
        }
    }

    fun signup(name: String, email: String, phone: String, password: String) {
        viewModelScope.launch {
            _state.value = AuthState.Loading
            try {
                val resp = api.signup(
                    SignupRequest(name = name, email = email, phone = phone, password = password)
                )
                val body = resp.body()
                if (resp.isSuccessful && body?.ok == true && !body.token.isNullOrBlank()) {
                    SessionManager.token     = body.token
                    val u = body.user
                    if (u != null) {
                        // Unlike phone login, signup does not store the referral code or wallet
                        // balance.
                        SessionManager.userId    = u.id
                        SessionManager.userName  = u.name
                        SessionManager.userEmail = u.email
                        SessionManager.userPhone = u.phone
                    }
                    _state.value = AuthState.Success()
                } else {
                    // The message is chosen in order: body message, body error, the error body's
                    // "message", then "Signup failed". A JSON parse failure also falls back to
                    // "Signup failed".
                    val msg = body?.message ?: body?.error ?: run {
                        try {
                            val errStr = resp.errorBody()?.string()
                            if (!errStr.isNullOrBlank()) {
                                JSONObject(errStr).optString("message", "Signup failed")
                            } else "Signup failed"
                        } catch (_: Exception) { "Signup failed" }
                    }
                    _state.value = AuthState.Error(msg)
                }
            } catch (e: Exception) {
                _state.value = AuthState.Error(e.message ?: "Network error")
            }
        }
    }

    fun refreshProfile(onDone: () -> Unit = {}) {
        // Returns without calling onDone when no session exists.
        if (!SessionManager.isLoggedIn) return
        viewModelScope.launch {
            try {
                val resp = api.getMe()
                val body = resp.body()
                if (resp.isSuccessful && body?.authenticated == true) {
                    val u = body.user
                    if (u != null) {
                        SessionManager.userId        = u.id
                        SessionManager.userName      = u.name
                        SessionManager.userEmail     = u.email
                        SessionManager.userPhone     = u.phone
                        SessionManager.referralCode  = u.referralCode
                        SessionManager.walletBalance = u.walletBalance
                    }
                }
            } catch (_: Exception) {
                // Keep cached session values if refresh fails.
            } finally {
                // Runs after success, failure or exception, so callers can always stop their
                // loading UI.
                onDone()
            }
        }
    }

    fun logout(onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // A failed server logout is ignored, so the local session is cleared regardless.
            try { api.logout() } catch (_: Exception) {}
            SessionManager.logout()
            // Clears Firebase phone-auth data so the next login cannot reuse the previous ID
            // token.
            FirebasePhoneAuth.reset()
            _state.value = AuthState.Idle
            onDone()
        }
    }

    fun resetState() { _state.value = AuthState.Idle }
}
