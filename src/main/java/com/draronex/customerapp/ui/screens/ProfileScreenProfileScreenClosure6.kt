package com.draronex.customerapp.ui.screens

// Non-capturing Lambda Classes
internal object ProfileScreenProfileScreenClosure6 : () -> Unit { override fun invoke() {} }
