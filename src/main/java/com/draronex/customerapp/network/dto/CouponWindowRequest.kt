/*
 * Request body naming the quote whose coupon window is asked about.
 */
package com.draronex.customerapp.network.dto

data class CouponWindowRequest(val quoteId: String)
