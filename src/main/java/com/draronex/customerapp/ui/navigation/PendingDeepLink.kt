package com.draronex.customerapp.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds a vendor-order id from a deep link that is still waiting to be opened,
 * or null when there is none.
 */
object PendingDeepLink {
    /**
     * Compose state, so composables reading this recompose whenever the id changes.
     */
    var vendorOrderId: Int? by mutableStateOf(null)
}
