/*
 * Wraps a pager state as a suspend function that animates a scroll to the page after the current
 * one.
 */
package com.draronex.customerapp.ui.screens

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToNextPage(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(pagerState.currentPage + 1)
    }
}
