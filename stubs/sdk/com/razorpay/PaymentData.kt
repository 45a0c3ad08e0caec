// Stand-in for Razorpay's PaymentData (see Checkout.kt in this folder).
package com.razorpay

/**
 * Has no contact, email or data fields, unlike Razorpay's.
 */
class PaymentData(val orderId: String?, val paymentId: String?, val signature: String?)
