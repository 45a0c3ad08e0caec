package com.draronex.customerapp.ui.screens

// Default edit-plan callback that ignores its arguments.
internal object VendorWonOrdersScreenWonOrderCardClosure : (String, String) -> Unit {
    override operator fun invoke(first: String, second: String) {
    }
}
