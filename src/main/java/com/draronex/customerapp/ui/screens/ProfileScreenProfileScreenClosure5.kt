package com.draronex.customerapp.ui.screens

// Non-capturing Lambda Classes
internal object ProfileScreenProfileScreenClosure5 : () -> Unit { override fun invoke() {} }
