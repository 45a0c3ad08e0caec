package com.draronex.customerapp.ui.screens

// Non-capturing Lambda Classes
internal object ProfileScreenProfileScreenClosure7 : () -> Unit { override fun invoke() {} }
