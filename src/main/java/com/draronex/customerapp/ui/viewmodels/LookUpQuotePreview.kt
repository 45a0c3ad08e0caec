/*
 * Looks up a quote by phone number after a short pause, caches it on the coupon model and
 * publishes its ID for preview. A missing quote, failed response or exception clears the cache and
 * sets the preview ID to an empty string.
 */
package com.draronex.customerapp.ui.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class LookUpQuotePreview(
    private val rawPhone: String,
    private val model: CouponViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Debounce phone input before looking up the quote
        delay(450L)
        // The raw input carries no country code; for example, "12345" becomes "+9112345", and that
        // prefixed form is what gets cached.
        val phone = "+91$rawPhone"
        try {
            val quoteResp = model.api.getQuoteByPhone(phone)
            val quote = quoteResp.body()?.quote
            // A quote counts only if the response succeeded and it has a non-blank quoteId.
            if (quoteResp.isSuccessful && quote != null && quote.quoteId.isNotBlank()) {
                model.cachedQuoteData = quote
                model.cachedQuotePhone = phone
                model._quotePreviewId.value = quote.quoteId
            } else {
                model.cachedQuoteData = null
                model.cachedQuotePhone = ""
                model._quotePreviewId.value = ""
            }
        } catch (e: Exception) {
            model.cachedQuoteData = null
            model.cachedQuotePhone = ""
            model._quotePreviewId.value = ""
        }
    }
}
