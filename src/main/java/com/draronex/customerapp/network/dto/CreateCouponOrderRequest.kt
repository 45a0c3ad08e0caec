/*
 * Request body carrying only the quote ID to create a coupon order for.
 */
package com.draronex.customerapp.network.dto

data class CreateCouponOrderRequest(val quoteId: String)
