package com.draronex.customerapp.ui.screens

// Non-capturing Lambda Classes
internal object ProfileScreenProfileScreenClosure8 : () -> Unit { override fun invoke() {} }
