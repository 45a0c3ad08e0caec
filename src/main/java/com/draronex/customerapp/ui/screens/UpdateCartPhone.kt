/*
 * Wraps a phone MutableState as a String callback, passing each received value with that state to
 * setCartPhone.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class UpdateCartPhone(private val phone: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) = setCartPhone(phone, value)
}
