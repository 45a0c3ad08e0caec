package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.QuoteData

/**
 * States of a coupon lookup on the customer device.
 *
 *   Idle           — no attempt yet; flow starts here.
 *   LookingUp      — phone submitted, awaiting a result.
 *   NeedsAccount   — quote found, but the customer is not logged in.
 *   NoQuote        — no quote available for the phone.
 *   CouponReady    — quote found, with the remaining seconds.
 *   Expired        — the quote is no longer valid.
 *   Error          — lookup failed; carries a message.
 */
sealed class CouponState {
    object Idle : CouponState()

    object LookingUp : CouponState()

    data class NoQuote(val phone: String) : CouponState()

    data class NeedsAccount(val phone: String) : CouponState()

    /**
     * remainingSeconds is fixed when this state is built; an updated value needs a new
     * CouponReady.
     */
    data class CouponReady(
        val quoteData: QuoteData,
        val remainingSeconds: Long
    ) : CouponState()

    /**
     * Holds only the quote id; the QuoteData is not carried past expiry.
     */
    data class Expired(val quoteId: String) : CouponState()

    data class Error(val message: String) : CouponState()
}
