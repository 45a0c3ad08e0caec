package com.draronex.customerapp.ui.viewmodels

/** A Razorpay order waiting to be opened in the checkout; [amount] in paise. */
data class CmsPaymentReady(
    val orderId: String,
    val amount: Long,
    val keyId: String,
    val name: String,
    val phone: String,
    val email: String?,
)
