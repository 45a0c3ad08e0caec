/*
 * Pops entries up to and including the login route, so pressing back can't return to login.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object PopUpToLoginInclusive : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("login") { inclusive = true }
    }
}
