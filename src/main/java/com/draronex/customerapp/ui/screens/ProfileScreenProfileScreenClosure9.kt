package com.draronex.customerapp.ui.screens

// Non-capturing Lambda Classes
internal object ProfileScreenProfileScreenClosure9 : () -> Unit { override fun invoke() {} }
