package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CartScreenCartScreenClosure9x1x2x1(private val phone: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) = setCartPhone(phone, value)
}
