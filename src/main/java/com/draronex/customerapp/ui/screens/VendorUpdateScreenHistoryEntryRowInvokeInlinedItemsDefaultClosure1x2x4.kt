package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class VendorUpdateScreenHistoryEntryRowInvokeInlinedItemsDefaultClosure1x2x4(
    private val items: List<*>,
    private val onVideoClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        it: Int
    ) {
        val url = items[it] as String
        VideoThumbnail(url) {
            onVideoClick(url)
        }
    }
}
