package com.draronex.customerapp.ui.viewmodels

/**
 * Entries sharing an id are merged into one by summing their quantities.
 */
data class CartItem(
    val id:       String,
    val name:     String,
    val price:    Double,
    val quantity: Int,
    val imageUrl: String? = null,
    /** Customer's custom note, sent to backend with the order. */
    val notes:    String? = null
)
