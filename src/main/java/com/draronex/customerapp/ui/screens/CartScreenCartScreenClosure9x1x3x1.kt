package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CartScreenCartScreenClosure9x1x3x1(private val address: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) = setCartAddress(address, value)
}
