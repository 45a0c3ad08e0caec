package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.draronex.customerapp.network.dto.VendorPayment

internal class VendorPaymentsScreenVendorPaymentsScreenClosure3x1x3(
    val groups: List<Pair<Int, List<VendorPayment>>>,
    val previewImageUrl: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // One list item per payment group, keyed by the group's key selector
        scope.items(
            count = groups.size,
            key = VendorPaymentsScreenVendorPaymentsScreenInvokeInlinedItemsDefaultClosure3x1x3x2(
                VendorPaymentsScreenVendorPaymentsScreenClosure3x1x3x1,
                groups
            ),
            contentType = VendorPaymentsScreenVendorPaymentsScreenInvokeInlinedItemsDefaultClosure3x1x3x3(
                VendorPaymentsScreenVendorPaymentsScreenInvokeInlinedItemsDefaultClosure3x1x3x1,
                groups
            ),
            itemContent = VendorPaymentsScreenVendorPaymentsScreenInvokeInlinedItemsDefaultClosure3x1x3x4(groups, previewImageUrl)
        )
    }
}
