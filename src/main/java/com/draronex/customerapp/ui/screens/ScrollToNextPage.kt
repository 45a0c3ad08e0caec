package com.draronex.customerapp.ui.screens

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class OnboardingScreenOnboardingScreenClosure1x1x1x3x2x1(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(pagerState.currentPage + 1)
    }
}
