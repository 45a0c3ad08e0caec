/*
 * Runs an appointment booking, either paid or test-only, and exposes its progress as one state
 * stream. For a paid booking, initiatePayment stores the form data and asks the backend for an
 * order, moving the state through Loading to PaymentReady so the UI can open the payment sheet.
 * completeBooking must follow with the payment result; it reuses the stored data to book.
 * pendingData links these two steps and is cleared on every failure, reset or booking outcome, so
 * completeBooking with no stored data ends in Error.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.AppointmentOrderRequest
import com.draronex.customerapp.network.dto.AppointmentRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AppointmentViewModel : ViewModel() {

    private val api = ApiClient.api

    /**
     * Starts as Idle and only this class writes it; the UI observes the read-only view below.
     */
    private val _state = MutableStateFlow<AppointmentBookingState>(AppointmentBookingState.Idle)
    val state: StateFlow<AppointmentBookingState> = _state

    /**
     * Holds the form between order creation and payment confirmation, because the payment callback
     * only carries payment identifiers.
     */
    private var pendingData: AppointmentFormData? = null

    /**
     * Initiate payment.
     * Creates an order on the backend then waits for the UI to open Razorpay.
     */
    fun initiatePayment(data: AppointmentFormData) {
        // Set before the coroutine launches, so hasPendingPayment is already true when this call
        // returns.
        pendingData = data
        viewModelScope.launch {
            _state.value = AppointmentBookingState.Loading
            try {
                val resp = api.createAppointmentOrder(
                    AppointmentOrderRequest(amount = data.price, category = data.category)
                )
                val body = resp.body()
                val orderId = body?.orderId
                val keyId = body?.keyId
                // All four checks must pass. For example, an HTTP 200 with ok = false or no keyId
                // still goes to Error, because the payment sheet needs both the order id and the
                // key.
                if (resp.isSuccessful && body?.ok == true && orderId != null && keyId != null) {
                    _state.value = AppointmentBookingState.PaymentReady(
                        name = data.name,
                        phone = data.phone,
                        category = data.category,
                        price = data.price,
                        orderId = orderId,
                        keyId = keyId,
                    )
                } else {
                    // Cleared so a later completeBooking cannot book with a form whose order was
                    // never created.
                    pendingData = null
                    _state.value = AppointmentBookingState.Error(
                        body?.message ?: "Could not start payment. Please try again."
                    )
                }
            } catch (e: Exception) {
                pendingData = null
                _state.value = AppointmentBookingState.Error(
                    e.message ?: "Network error"
                )
            }
        }
    }

    /**
     * Called after Razorpay payment succeeds.
     * Books the appointment with payment verification.
     */
    fun completeBooking(
        razorpayPaymentId: String,
        razorpayOrderId: String? = null,
        razorpaySignature: String? = null,
    ) {
        // Read before launching, so this booking uses the form present at call time even if a
        // reset happens while the request runs.
        val data = pendingData
        if (data == null) {
            // No pending booking details: nothing can be booked for this payment
            _state.value = AppointmentBookingState.Error(
                "Booking details were lost. Please contact support with payment ID $razorpayPaymentId."
            )
            return
        }
        viewModelScope.launch {
            _state.value = AppointmentBookingState.Loading
            try {
                val resp = api.bookAppointment(
                    AppointmentRequest(
                        category = data.category,
                        productName = data.productName,
                        requirement = data.requirement,
                        name = data.name,
                        phone = data.phone,
                        date = data.date,
                        timeSlot = data.timeSlot,
                        amount = data.price,
                        razorpayPaymentId = razorpayPaymentId,
                        razorpayOrderId = razorpayOrderId,
                        razorpaySignature = razorpaySignature,
                    )
                )
                val body = resp.body()
                if (resp.isSuccessful) {
                    // Any successful HTTP status counts as booked. If the body has no
                    // appointmentId, a locally built id is shown instead.
                    val appointmentId = body?.appointmentId ?: generateId()
                    _state.value = AppointmentBookingState.Success(appointmentId)
                } else {
                    _state.value = AppointmentBookingState.Error(
                        body?.message ?: "Could not book the appointment. Please contact support."
                    )
                }
            } catch (e: Exception) {
                _state.value = AppointmentBookingState.Error(e.message ?: "Network error")
            } finally {
                // Cleared on success, error and exception alike. A repeated call for the same
                // payment then reports lost details instead of booking a second time.
                pendingData = null
            }
        }
    }

    /**
     * Book with dummy/test payment.
     */
    fun bookWithDummyPayment(data: AppointmentFormData) {
        // Stored only so hasPendingPayment reads true while the test booking runs; the finally
        // block clears it.
        pendingData = data
        viewModelScope.launch {
            _state.value = AppointmentBookingState.Loading
            try {
                val resp = api.bookAppointment(
                    AppointmentRequest(
                        category = data.category,
                        productName = data.productName,
                        requirement = data.requirement,
                        name = data.name,
                        phone = data.phone,
                        date = data.date,
                        timeSlot = data.timeSlot,
                        amount = data.price,
                        razorpayPaymentId = "",
                        isDummyPayment = true,
                    )
                )
                val body = resp.body()
                if (resp.isSuccessful) {
                    val appointmentId = body?.appointmentId ?: generateId()
                    _state.value = AppointmentBookingState.Success(appointmentId)
                } else {
                    _state.value = AppointmentBookingState.Error(
                        body?.message ?: "Could not book the appointment. Please try again."
                    )
                }
            } catch (e: Exception) {
                _state.value = AppointmentBookingState.Error(e.message ?: "Network error")
            } finally {
                pendingData = null
            }
        }
    }

    /**
     * Blank or whitespace-only messages fall back to the default text, and the stored form is
     * dropped.
     */
    fun onPaymentFailed(message: String) {
        pendingData = null
        _state.value = AppointmentBookingState.Error(
            message.ifBlank { "Payment failed. Please try again." }
        )
    }

    /**
     * Returns the screen to Idle and drops any stored form, so a later completeBooking would
     * report lost details.
     */
    fun resetState() {
        pendingData = null
        _state.value = AppointmentBookingState.Idle
    }

    private fun generateId(): String {
        // Keeps the last six digits of the epoch millis; for example, 1234567890123 gives
        // "APT890123".
        return "APT" + System.currentTimeMillis().toString().takeLast(6)
    }

    /**
     * True from initiatePayment or bookWithDummyPayment until the flow ends, fails or is reset.
     */
    val hasPendingPayment: Boolean
        get() = pendingData != null
}
