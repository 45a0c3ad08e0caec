/*
 * Fills a lazy list with one item per entry of groups. Keys, content types and item rendering are
 * each built by a helper factory from the same groups list. The preview URL state is passed only
 * to the item content factory.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.draronex.customerapp.network.dto.VendorPayment

internal class PaymentGroupsListContent(
    val groups: List<Pair<Int, List<VendorPayment>>>,
    val previewImageUrl: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // One list item per payment group, keyed by the group's key selector
        scope.items(
            count = groups.size,
            key = paymentGroupKeyAt(
                PaymentGroupKey,
                groups
            ),
            contentType = paymentGroupContentTypeAt(
                NoPaymentGroupContentType,
                groups
            ),
            itemContent = paymentGroupItem(groups, previewImageUrl)
        )
    }
}
