/*
 * Wraps an address MutableState as a String callback, passing each received value with that state
 * to setCartAddress.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateCartAddress(private val address: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) = setCartAddress(address, value)
}
