/*
 * Shows the launch screen, where the logo mark, wordmark, tagline and three pulsing dots grow in
 * with a spring, fade in and pause before control returns through onFinished. SplashScreen owns
 * the timing and calls DraroNexLogoMark, whose Canvas draws the ring and curve at whatever size
 * its modifier gives. The only output is one onFinished call carrying two flags read from
 * SessionManager.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.navyMedium
import com.draronex.customerapp.ui.theme.logoGrey
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.utils.SessionManager

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinished: (Boolean, Boolean) -> Unit) {
    // Remembered so that recompositions caused by their own changing values keep the running
    // animation instead of restarting it at 0.5 scale and zero alpha.
    val scale = remember { Animatable(0.5f) }
    val alpha = remember { Animatable(0f) }
    // Keyed on Unit, so this runs once per entry into composition. Each animateTo suspends until
    // it finishes, so the spring, the 500 ms fade and the 1800 ms pause run strictly one after
    // another.
    LaunchedEffect(Unit) {
        scale.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 280f))
        alpha.animateTo(1f, tween(500))
        delay(1800)
        // Both flags are read only after the pause, so they reflect the session at hand-off. The
        // onboarded result comes first and the logged-in state second.
        onFinished(SessionManager.isOnboarded(), SessionManager.isLoggedIn)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(navyDark, navyMedium))
            ),
        contentAlignment = Alignment.Center
    ) {
        // Scale and alpha apply to the whole column, so every child animates together.
        Column(
            modifier = Modifier
                .scale(scale.value)
                .alpha(alpha.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            DraroNexLogoMark(
                modifier = Modifier.size(140.dp),
                circleColor = logoGrey,
                textColor = orangePrimary
            )
            Spacer(Modifier.height(28.dp))
            Text(
                "DRARONEX",
                style = MaterialTheme.typography.headlineLarge.copy(
                    color = orangePrimary,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 6.sp
                )
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "India's Premium Signage Solutions",
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color.White.copy(alpha = 0.75f),
                    letterSpacing = 1.sp
                )
            )
            Spacer(Modifier.height(52.dp))
            val dotAnim by rememberInfiniteTransition("dots").animateFloat(
                initialValue = 0.3f, targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse),
                label = "dotAlpha"
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Dots 0 and 2 use dotAnim directly, while dot 1 uses 1.3 minus it. When dotAnim
                // is 0.3, the middle dot is at 1.0, and when dotAnim is 1, it is at 0.3, so it
                // pulses opposite the outer pair.
                repeat(3) { i ->
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .alpha(if (i % 2 == 0) dotAnim else 1f - dotAnim + 0.3f)
                            .background(orangePrimary, CircleShape)
                    )
                }
            }
        }
    }
}

@Composable
fun DraroNexLogoMark(
    modifier: Modifier = Modifier,
    circleColor: Color = logoGrey,
    textColor: Color = orangePrimary
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // Taken from the shorter side so the ring fits a non-square box; for example, 140 dp
            // at density 1 gives r = 70 px.
            val r = size.minDimension / 2f
            val strokeW = 5.5.dp.toPx()

            // Large ring
            drawCircle(color = circleColor, radius = r - 8.dp.toPx(), style = Stroke(width = strokeW, cap = StrokeCap.Round))

            // S-curve inside the ring
            val path = Path()
            // Equals the ring radius. With r = 70 and an 8 px inset, sr is 62, so each arc's oval
            // is 62 across and together they span cy - 62 to cy + 62, touching the ring.
            val sr = r - 8.dp.toPx()
            // Top half of S
            path.addArc(Rect(cx - sr / 2, cy - sr, cx + sr / 2, cy), 270f, 180f)
            // Bottom half of S
            path.addArc(Rect(cx - sr / 2, cy, cx + sr / 2, cy + sr), 270f, -180f)
            // Angles run clockwise from 3 o'clock, so the upper arc goes from the top round the
            // right side to the centre, and the lower arc goes from the centre round the left side
            // to the bottom.
            drawPath(path, color = circleColor, style = Stroke(width = strokeW, cap = StrokeCap.Round))
        }
    }
}
