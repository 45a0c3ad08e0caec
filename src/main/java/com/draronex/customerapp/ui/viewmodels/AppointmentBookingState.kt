/*
 * States of one appointment booking as the UI sees it: idle, loading, an order ready for checkout,
 * a booked appointment carrying its id, or an error message.
 */
package com.draronex.customerapp.ui.viewmodels

sealed class AppointmentBookingState {
    object Idle : AppointmentBookingState()
    object Loading : AppointmentBookingState()
    /** The order exists: the UI opens Razorpay's checkout. */
    data class PaymentReady(
        val name: String,
        val phone: String,
        val category: String,
        val price: Int,
        val orderId: String,
        val keyId: String,
    ) : AppointmentBookingState()
    data class Success(val appointmentId: String) : AppointmentBookingState()
    data class Error(val message: String) : AppointmentBookingState()
}
