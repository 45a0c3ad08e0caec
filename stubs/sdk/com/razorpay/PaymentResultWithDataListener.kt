// Stand-in for Razorpay's result listener (see Checkout.kt in this folder): the activity that opens a checkout implements it.
package com.razorpay

interface PaymentResultWithDataListener {
    fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?)
    fun onPaymentError(code: Int, description: String?, paymentData: PaymentData?)
}
