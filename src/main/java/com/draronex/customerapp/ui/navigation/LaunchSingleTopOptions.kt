/*
 * Reusable navigate() options block; launchSingleTop stops a second copy of the current top
 * destination.
 */
package com.draronex.customerapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal object LaunchSingleTopOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
