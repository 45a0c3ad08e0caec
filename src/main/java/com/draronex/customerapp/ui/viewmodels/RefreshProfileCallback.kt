package com.draronex.customerapp.ui.viewmodels

/** No-op callback used when refreshing the profile. */
internal object RefreshProfileCallback : () -> Unit {
    /**
     * A single shared instance, so no new lambda is created per refresh.
     */
    override fun invoke() {}
}
