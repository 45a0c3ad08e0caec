/*
 * Shows a three-page swipeable introduction and calls onFinished when the user skips it or taps
 * the button on the last page. The pager state is the single source of truth: the page indicator
 * dots, the button label and the button's action are all derived from its current page on each
 * recomposition. Paging forward from the button runs in a coroutine from the composable's scope,
 * because pager scrolling is a suspending operation.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.R
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.navyMedium
import com.draronex.customerapp.ui.theme.orangePrimary
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    // The list is rebuilt on every recomposition so the strings follow the current locale; its
    // size sets both the pager's page count and the number of indicator dots.
    val pages = listOf(
        OnboardPage("🪧", stringResource(R.string.onboard_1_title), stringResource(R.string.onboard_1_desc)),
        OnboardPage("📐", stringResource(R.string.onboard_2_title), stringResource(R.string.onboard_2_desc)),
        OnboardPage("🎁", stringResource(R.string.onboard_3_title), stringResource(R.string.onboard_3_desc)),
    )
    // This is the Accompanist pager state, matching the Accompanist HorizontalPager below; it is
    // not the foundation pager state used elsewhere.
    val pagerState = rememberPagerState()
    val scope = rememberCoroutineScope()
    // With three pages lastIndex is 2, so isLast becomes true only while page index 2 is showing;
    // it is recomputed whenever currentPage changes.
    val isLast = pagerState.currentPage == pages.lastIndex

    Column(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(navyDark, navyMedium))).padding(24.dp),
    ) {
        // Skip calls onFinished at once from any page, the same callback the last page's button
        // uses.
        TextButton(onClick = onFinished, modifier = Modifier.align(Alignment.End)) {
            Text("Skip", color = Color.White.copy(alpha = 0.8f))
        }
        // weight(1f) gives the pager all the height left over after the Skip button, the dots and
        // the bottom button.
        HorizontalPager(count = pages.size, state = pagerState, modifier = Modifier.weight(1f)) { index ->
            val page = pages[index]
            Column(
                Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(page.emoji, fontSize = 72.sp)
                Spacer(Modifier.height(24.dp))
                Text(page.title, style = MaterialTheme.typography.headlineSmall, color = Color.White, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                Text(page.desc, style = MaterialTheme.typography.bodyLarge, color = Color.White.copy(alpha = 0.75f), textAlign = TextAlign.Center)
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.Center) {
            // The dot for the current page is drawn larger (10dp instead of 8dp) and in orange.
            // For example, on page 1 the dots are 8dp, 10dp, 8dp.
            repeat(pages.size) { i ->
                Box(
                    Modifier
                        .padding(horizontal = 4.dp)
                        .size(if (i == pagerState.currentPage) 10.dp else 8.dp)
                        .background(if (i == pagerState.currentPage) orangePrimary else Color.White.copy(alpha = 0.3f), CircleShape),
                )
            }
        }
        // On the last page the button finishes onboarding. On any other page it launches the
        // ScrollToNextPage block built from pagerState, because a scroll must run inside a
        // coroutine.
        Button(
            onClick = {
                if (isLast) onFinished()
                else scope.launch(block = ScrollToNextPage(pagerState))
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
        ) {
            // The label changes on the same isLast check as the click handler, so the text always
            // matches what a tap will do.
            Text(if (isLast) "Get Started" else "Next")
        }
    }
}
