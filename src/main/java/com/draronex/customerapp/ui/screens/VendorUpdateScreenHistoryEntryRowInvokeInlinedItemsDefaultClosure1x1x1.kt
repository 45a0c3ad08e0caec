package com.draronex.customerapp.ui.screens

object VendorUpdateScreenHistoryEntryRowInvokeInlinedItemsDefaultClosure1x1x1 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
