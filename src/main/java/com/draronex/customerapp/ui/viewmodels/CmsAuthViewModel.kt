/*
 * Exposes two state flows, one for the bridge attempt and one for the KYC sign-up, plus a
 * prefilled name, for a screen to observe. runBridge asks the main API whether the logged-in app
 * session maps to a CMS account, then turns the status code and body flags into Authenticated,
 * NeedsSignup, NoAppLogin or Error. When sign-up is needed, signupCustomer uploads three images to
 * the CMS API and passes the returned paths to the main API's account creation. Both success paths
 * write the CMS token, role, id, name and KYC status into SessionManager through storeSession
 * before publishing, so the role in each result is read back from the session. Error text comes
 * first from the body's error field, then from the error body's JSON "error" key, then from a
 * fixed message.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CmsAuthResponse
import com.draronex.customerapp.network.dto.CmsCustomer
import com.draronex.customerapp.network.dto.CmsVerifyOtpRequest
import com.draronex.customerapp.utils.CmsUploads
import com.draronex.customerapp.utils.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Drives the CMS auth bridge and the KYC sign-up that follows it when the
 * bridge reports that no CMS account exists yet. The screen renders the states.
 */
class CmsAuthViewModel : ViewModel() {

    private val mainApi = ApiClient.api
    val cmsApi = ApiClient.cmsApi

    private val _bridge = MutableStateFlow<CmsBridgeOutcome>(CmsBridgeOutcome.Idle)
    val bridge: StateFlow<CmsBridgeOutcome> = _bridge

    private val _signup = MutableStateFlow<CmsSignupState>(CmsSignupState.Idle)
    val signup: StateFlow<CmsSignupState> = _signup

    /** Prefilled display name for the KYC form — from the app session,
     *  replaced by the bridge's name when it provides one. Not persisted. */
    private val _prefillName = MutableStateFlow("")
    val prefillName: StateFlow<String> = _prefillName

    fun resetBridge() { _bridge.value = CmsBridgeOutcome.Idle }
    fun resetSignup() { _signup.value = CmsSignupState.Idle }

    /**
     * Try the automatic bridge. No OTP — the app session carries identity.
     */
    fun runBridge(role: String) {
        // This check runs before any network call, so without an app login the outcome is
        // NoAppLogin at once and never passes through Loading.
        if (!SessionManager.isLoggedIn) {
            _bridge.value = CmsBridgeOutcome.NoAppLogin
            return
        }
        _bridge.value = CmsBridgeOutcome.Loading
        viewModelScope.launch {
            try {
                val resp = mainApi.cmsBridge(role)
                val body = resp.body()
                // The session name is set on every response, errors included; only the needsSignup
                // branch can replace it with the bridge's name.
                _prefillName.value = SessionManager.userName
                when {
                    // The 401 check comes first, so an app-session 401 reads as NoAppLogin
                    // whatever flags the body carries.
                    resp.code() == 401 -> _bridge.value = CmsBridgeOutcome.NoAppLogin
                    // Authenticated without a usable session falls through to the checks below.
                    resp.isSuccessful && body != null && body.authenticated &&
                        !body.token.isNullOrBlank() && body.customer != null -> {
                        // storeSession runs before Authenticated is built, so getCmsRole returns
                        // the role just stored, with a blank role already turned into "customer".
                        storeSession(body.token, body.customer)
                        _bridge.value = CmsBridgeOutcome.Authenticated(SessionManager.getCmsRole())
                    }
                    // This branch is also reached when authenticated is true but the token or
                    // customer is missing, as long as needsSignup is set.
                    resp.isSuccessful && body != null && body.needsSignup -> {
                        if (!body.name.isNullOrBlank()) _prefillName.value = body.name
                        _bridge.value = CmsBridgeOutcome.NeedsSignup
                    }
                    else -> {
                        // A body error wins; the error body is read only when the body is null or
                        // has no error.
                        val err = body?.error ?: errText(resp.errorBody(), "Could not connect to the video-wall service")
                        _bridge.value = CmsBridgeOutcome.Error(err)
                    }
                }
            } catch (e: Exception) {
                _bridge.value = CmsBridgeOutcome.Error(e.message ?: "Network error")
            }
        }
    }

    /**
     * CMS KYC step completion: uploads the three documents, then creates the
     * account with the name, address and the returned document paths.
     */
    fun signupCustomer(
        context: Context,
        name: String,
        address: String,
        aadhaar: Uri,
        pan: Uri,
        photo: Uri,
        role: String
    ) {
        _signup.value = CmsSignupState.Loading
        viewModelScope.launch {
            try {
                // Building the three image parts and the upload both run on Dispatchers.IO.
                val docs = withContext(Dispatchers.IO) {
                    cmsApi.uploadKycDocs(
                        CmsUploads.imagePart(context, "aadhaar", aadhaar),
                        CmsUploads.imagePart(context, "photo", photo),
                        CmsUploads.imagePart(context, "pan", pan)
                    )
                }
                val b = docs.body()
                // Only aadhaarPhoto is required; customerPhoto and panPhoto are passed on as
                // returned, even if null.
                if (!docs.isSuccessful || b == null || b.aadhaarPhoto == null) {
                    _signup.value = CmsSignupState.Error(
                        b?.error ?: errText(docs.errorBody(), "Could not upload KYC documents")
                    )
                    return@launch
                }

                val resp = mainApi.cmsCreateAccount(
                    CmsVerifyOtpRequest(
                        name = name.trim(), address = address.trim(),
                        aadhaarPhoto = b.aadhaarPhoto, customerPhoto = b.customerPhoto,
                        panPhoto = b.panPhoto, role = role
                    )
                )
                finishSignup(resp)
            } catch (e: Exception) {
                _signup.value = CmsSignupState.Error(e.message ?: "Network error")
            }
        }
    }

    /** Success → store the session, signal Success. Returns true on success. */
    private fun finishSignup(resp: Response<CmsAuthResponse>): Boolean {
        val body = resp.body()
        val token = body?.token
        if (resp.isSuccessful && body?.customer != null && !token.isNullOrBlank()) {
            storeSession(token, body.customer)
            _signup.value = CmsSignupState.Success(SessionManager.getCmsRole())
            return true
        } else {
            _signup.value = CmsSignupState.Error(
                body?.error ?: errText(resp.errorBody(), "Sign-up failed (${resp.code()})")
            )
            return false
        }
    }

    private fun storeSession(token: String?, c: CmsCustomer) {
        SessionManager.setCmsToken(token)
        // A blank CMS role is stored as "customer".
        SessionManager.setCmsRole(c.role.ifBlank { "customer" })
        SessionManager.setCmsAccountId(c.id)
        SessionManager.setCmsName(c.name)
        SessionManager.setCmsKycStatus(c.kycStatus)
    }

    /**
     * The error body can be read only once; a missing body, blank text, invalid JSON or a missing
     * "error" key all yield the fallback, e.g. {"error":"Bad request"} gives "Bad request" and
     * plain "oops" gives the fallback.
     */
    private fun errText(errBody: ResponseBody?, fallback: String): String = try {
        val raw = errBody?.string()
        if (raw.isNullOrBlank()) fallback else JSONObject(raw).optString("error", fallback)
    } catch (e: Exception) { fallback }
}
