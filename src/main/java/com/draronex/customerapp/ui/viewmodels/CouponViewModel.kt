/*
 * Runs the coupon offer flow: it finds a quote by phone number, decides whether the user can see
 * the coupon, and then creates and settles a payment order. Lookups from typed input, auto-start
 * for a signed-in user and checkOffer all store the quote they find in cachedQuoteData and
 * cachedQuotePhone. checkOffer reuses that cache when the phone matches and then calls
 * fetchCouponWindow. initiatePayment reads the same cached quote id, so a successful checkOffer
 * has to come first. Screen state and payment state are separate flows, and reset clears only the
 * first.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.ApiService
import com.draronex.customerapp.network.dto.CouponWindowRequest
import com.draronex.customerapp.network.dto.CreateCouponOrderRequest
import com.draronex.customerapp.network.dto.QuoteData
import com.draronex.customerapp.utils.SessionManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CouponViewModel : ViewModel() {

    internal val api: ApiService = ApiClient.api

    private val _state = MutableStateFlow<CouponState>(CouponState.Idle)
    val state: StateFlow<CouponState> = _state

    /** Quote id found for the current phone; empty if none. */
    internal val _quotePreviewId = MutableStateFlow("")
    val quotePreviewId: StateFlow<String> = _quotePreviewId

    /**
     * Holds the latest preview lookup so a newer keystroke can cancel it before its result
     * overwrites the preview.
     */
    private var phoneLookupJob: Job? = null
    private var pendingPhone = ""
    internal var cachedQuoteData: QuoteData? = null
    internal var cachedQuotePhone = ""

    /**
     * Loads the quote preview for the signed-in user (same API as [onPhoneInputChanged]).
     */
    fun tryAutoStartForLoggedInUser() {
        // Runs only from Idle, so it never replaces a lookup or coupon screen that is already in
        // progress.
        if (_state.value !is CouponState.Idle) return
        if (!SessionManager.isLoggedIn) return
        val storedPhone = SessionManager.userPhone.trim()
        if (storedPhone.isBlank()) return
        // A bare number gets the +91 prefix, so "1234567890" becomes "+911234567890", and a number
        // that starts with "+" is used as it is.
        val formatted = if (storedPhone.startsWith("+")) storedPhone else "+91$storedPhone"
        viewModelScope.launch {
            try {
                val quoteResp = api.getQuoteByPhone(formatted)
                val quote = quoteResp.body()?.quote
                // A failed call or a blank id leaves the preview and cache untouched; the screen
                // state is never changed here.
                if (quoteResp.isSuccessful && quote != null && quote.quoteId.isNotBlank()) {
                    cachedQuoteData = quote
                    cachedQuotePhone = formatted
                    _quotePreviewId.value = quote.quoteId
                }
            } catch (_: Exception) {
                // Stay on manual lookup screen if preview fetch fails
            }
        }
    }

    /** Last 10 characters of the stored phone; empty if not signed in. */
    fun loggedInPhoneOrBlank(): String {
        if (!SessionManager.isLoggedIn) return ""
        val storedPhone = SessionManager.userPhone.trim()
        // Strips a prefix down to ten characters, so "+911234567890" gives "1234567890", the
        // length onPhoneInputChanged accepts.
        return storedPhone.takeLast(10)
    }

    /** Starts the preview lookup once the input has exactly 10 characters. */
    fun onPhoneInputChanged(rawPhone: String) {
        phoneLookupJob?.cancel()
        // Any length other than ten clears the preview and the cache together, so checkOffer
        // cannot reuse a quote found for another number.
        if (rawPhone.length != 10) {
            _quotePreviewId.value = ""
            cachedQuoteData = null
            cachedQuotePhone = ""
            return
        }
        phoneLookupJob = viewModelScope.launch(
            block = LookUpQuotePreview(rawPhone, this)
        )
    }

    fun checkOffer(rawPhone: String) {
        viewModelScope.launch {
            _state.value = CouponState.LookingUp
            try {
                val formatted = if (rawPhone.startsWith("+")) rawPhone else "+91$rawPhone"
                pendingPhone = formatted

                // The cache is used only when its phone equals the formatted input and its id is
                // not blank; otherwise the quote is fetched again.
                val quote = cachedQuoteData
                    ?.takeIf { cachedQuotePhone == formatted && it.quoteId.isNotBlank() }
                    ?: api.getQuoteByPhone(formatted)
                        // 404 is the server's "no quote for this number"; any other failure is an error
                        .also { if (!it.isSuccessful && it.code() != 404) error("Could not check the offer. Please try again.") }
                        .body()?.quote

                // A null or blank quote, which includes the 404 case where Retrofit gives no body,
                // leads to NoQuote.
                if (quote != null && quote.quoteId.isNotBlank()) {
                    cachedQuoteData = quote
                    cachedQuotePhone = formatted
                    _quotePreviewId.value = quote.quoteId
                    if (SessionManager.isLoggedIn) {
                        fetchCouponWindow()
                    } else {
                        _state.value = CouponState.NeedsAccount(formatted)
                    }
                } else {
                    _state.value = CouponState.NoQuote(formatted)
                }
            } catch (e: Exception) {
                // The IllegalStateException thrown by error() above lands here, so its message is
                // shown to the user.
                _state.value = CouponState.Error(e.message ?: "Network error.")
            }
        }
    }

    /**
     * Expects checkOffer to have just cached a quote; a blank id ends in Error without any network
     * call.
     */
    private suspend fun fetchCouponWindow() {
        val quoteId = cachedQuoteData?.quoteId?.trim().orEmpty()
        if (quoteId.isBlank()) {
            _state.value = CouponState.Error("Missing quote details. Please refresh and try again.")
            return
        }
        // If the window call throws, the coupon is still shown with a 24-hour window, because the
        // quote is already known.
        try {
            val window = api.getCouponWindow(CouponWindowRequest(quoteId)).body()

            // Only an explicit expired flag of true gives Expired; a null body or a null flag
            // falls through to CouponReady.
            _state.value = if (window?.expired == true) {
                CouponState.Expired(quoteId = quoteId)
            } else {
                // A missing, zero or negative remainingSeconds falls back to 86400, so a value of
                // 0 shows a full 24 hours.
                CouponState.CouponReady(
                    quoteData = cachedQuoteData ?: QuoteData(),
                    remainingSeconds = window?.remainingSeconds?.takeIf { it > 0 } ?: 86400L,
                )
            }
        } catch (_: Exception) {
            // Fallback if window endpoint fails but quote exists.
            _state.value = CouponState.CouponReady(
                quoteData = cachedQuoteData ?: QuoteData(),
                remainingSeconds = 86400L,
            )
        }
    }

    /**
     * Keeps the cache and the preview, so checking the same number again skips the network call.
     */
    fun goBackToPhone() {
        _state.value = CouponState.Idle
        pendingPhone = ""
    }

    /**
     * Cancels any pending preview lookup and clears all screen and quote state, but leaves the
     * payment state as it is.
     */
    fun reset() {
        phoneLookupJob?.cancel()
        _state.value = CouponState.Idle
        _quotePreviewId.value = ""
        pendingPhone = ""
        cachedQuoteData = null
        cachedQuotePhone = ""
    }

    // ── Payment ──────────────────────────────────────────────────────────────

    internal val _paymentState = MutableStateFlow<CouponPaymentState>(CouponPaymentState.Idle)
    val paymentState: StateFlow<CouponPaymentState> = _paymentState

    /**
     * Set before the order call starts, so hasPendingPayment is already true while the order is
     * being created.
     */
    internal var pendingPaymentQuoteId: String? = null
    val hasPendingPayment: Boolean get() = pendingPaymentQuoteId != null

    fun initiatePayment() {
        val quoteId = cachedQuoteData?.quoteId?.trim().orEmpty()
        if (quoteId.isBlank()) {
            _paymentState.value = CouponPaymentState.Error("Missing quote details. Please refresh and try again.")
            return
        }
        // Every failure path below, and onPaymentFailed, sets this back to null.
        pendingPaymentQuoteId = quoteId
        viewModelScope.launch {
            _paymentState.value = CouponPaymentState.CreatingOrder
            try {
                val resp = api.createCouponOrder(CreateCouponOrderRequest(quoteId))
                val body = resp.body()
                // All four checks must pass: HTTP success, ok set to true, and a non-blank order
                // id and key id.
                if (resp.isSuccessful && body?.ok == true && !body.razorpayOrderId.isBlank() && !body.keyId.isBlank()) {
                    _paymentState.value = CouponPaymentState.Ready(
                        keyId      = body.keyId,
                        razorpayOrderId = body.razorpayOrderId,
                        amountPaise = body.amount,
                        currency   = body.currency,
                    )
                } else {
                    // The server's message is shown when it sends one, with a generic text used
                    // otherwise.
                    _paymentState.value = CouponPaymentState.Error(body?.message ?: "Could not start payment. Please try again.")
                    pendingPaymentQuoteId = null
                }
            } catch (e: Exception) {
                _paymentState.value = CouponPaymentState.Error(e.message ?: "Network error.")
                pendingPaymentQuoteId = null
            }
        }
    }

    fun completeRedeem(
        razorpayPaymentId: String,
        razorpayOrderId: String?,
        razorpaySignature: String?,
    ) {
        viewModelScope.launch(
            block = CouponViewModelCompleteRedeemClosure(
                razorpayOrderId,
                razorpaySignature,
                this,
                razorpayPaymentId,
            )
        )
    }

    /**
     * A blank description is replaced with a default message, so the error shown is never empty.
     */
    fun onPaymentFailed(description: String) {
        _paymentState.value = CouponPaymentState.Error(
            description.ifBlank { "Payment was cancelled or failed. Please try again." }
        )
        pendingPaymentQuoteId = null
    }

    /**
     * Clears only the payment state; pendingPaymentQuoteId keeps its value.
     */
    fun resetPaymentState() {
        _paymentState.value = CouponPaymentState.Idle
    }
}
