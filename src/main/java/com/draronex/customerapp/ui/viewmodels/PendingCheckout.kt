package com.draronex.customerapp.ui.viewmodels

/**
 * Name, phone and address held for a pending checkout.
 */
internal data class PendingCheckout(
    val name: String,
    val phone: String,
    val address: String,
)
