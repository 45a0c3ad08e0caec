package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object AppNavGraphAppNavGraphClosure8x1x3x7x1x1 : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
