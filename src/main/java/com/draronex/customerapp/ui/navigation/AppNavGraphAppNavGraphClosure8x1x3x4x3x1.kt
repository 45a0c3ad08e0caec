package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

object AppNavGraphAppNavGraphClosure8x1x3x4x3x1 : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("products") { inclusive = true }
    }
}
