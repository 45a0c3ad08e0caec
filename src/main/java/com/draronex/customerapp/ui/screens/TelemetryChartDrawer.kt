/*
 * Draws a telemetry line chart into a Compose DrawScope: a value grid with labels, an X axis with
 * caller-supplied labels, a smoothed curve over a gradient fill, point dots, and a highlighted
 * latest point with its text. The class is a function of DrawScope, so it can be passed wherever a
 * draw lambda is expected. All inputs come from the constructor and nothing is kept between calls.
 * Values map linearly from [minV, maxV] onto the area inside fixed dp paddings, with higher values
 * drawn higher, and points are spaced evenly by index.
 */
package com.draronex.customerapp.ui.screens

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import java.util.Locale

// ── Custom Canvas line chart ──────────────────────────────────────────────────

internal class TelemetryChartDrawer(
    private val safePoints: List<Double>,
    private val onSurfaceVariantColor: Color,
    private val xLabels: List<Pair<Float, String>>,
    private val gradientStart: Color,
    private val lineColor: Color,
    private val latestStr: String,
) : (DrawScope) -> Unit {
    /**
     * safePoints must hold at least one value: with an empty list lastIdx is -1 and safePoints[-1]
     * throws.
     */
    override fun invoke(scope: DrawScope) {
        with(scope) {
            val w = size.width
            val h = size.height
            val pL = 46.dp.toPx()
            val pR = 16.dp.toPx()
            val pT = 18.dp.toPx()
            val pB = 24.dp.toPx()
            val plotW = w - pL - pR
            val plotH = h - pT - pB
            // maxV is raised to at least 0.001, so an all-negative series such as [-3, -1] gets
            // maxV 0.001, minV -3 and range 3.001, and its top grid label reads 0.0.
            val maxV  = (safePoints.maxOrNull() ?: 1.0).coerceAtLeast(0.001)
            val minV  = safePoints.minOrNull() ?: 0.0
            // The floor keeps the divisions below finite for a flat series; with every value
            // equal, v - minV is 0 and the line lies on the baseline.
            val range = (maxV - minV).coerceAtLeast(0.001)
            val n     = safePoints.size

            val labelColor  = onSurfaceVariantColor.toArgb()
            val labelPaint  = Paint().apply {
                color     = labelColor
                textSize  = 9.dp.toPx()
                typeface  = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                textAlign = Paint.Align.RIGHT
                isAntiAlias = true
            }
            val xLblPaint = Paint().apply {
                color     = labelColor
                textSize  = 9.dp.toPx()
                typeface  = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            val latestLblPaint = Paint().apply {
                color     = lineColor.copy(alpha = 0.9f).toArgb()
                textSize  = 9.5f.dp.toPx()
                typeface  = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }

            // ── Y-axis grid lines + labels ────────────────────────────────────
            val gridSteps = 4
            // The loop draws five lines, at frac 0, 0.25, 0.5, 0.75 and 1, from top to bottom;
            // with maxV 80 and minV 40 the labels read 80.0, 70.0, 60.0, 50.0 and 40.0.
            for (i in 0..gridSteps) {
                val frac = i.toFloat() / gridSteps
                val gy   = pT + plotH * frac
                drawLine(
                    color       = onSurfaceVariantColor.copy(alpha = 0.1f),
                    start       = Offset(pL, gy),
                    end         = Offset(w - pR, gy),
                    strokeWidth = 1f,
                )
                val labelVal = maxV - frac * range
                // Values of 100 or more drop the decimal. Locale.ENGLISH keeps the decimal point
                // independent of the device language.
                val labelStr = if (labelVal >= 100.0)
                    String.format(Locale.ENGLISH, "%.0f", labelVal)
                else
                    String.format(Locale.ENGLISH, "%.1f", labelVal)
                // The text is right-aligned 5dp left of the plot edge and shifted 3.5dp down so it
                // sits roughly centred on its grid line.
                drawContext.canvas.nativeCanvas.drawText(
                    labelStr,
                    pL - 5.dp.toPx(),
                    gy + 3.5f.dp.toPx(),
                    labelPaint,
                )
            }

            // ── X-axis line ───────────────────────────────────────────────────
            drawLine(
                color       = onSurfaceVariantColor.copy(alpha = 0.2f),
                start       = Offset(pL, pT + plotH),
                end         = Offset(w - pR, pT + plotH),
                strokeWidth = 1.5f,
            )

            // ── X-axis labels ─────────────────────────────────────────────────
            val xStep = if (n > 1) plotW / (n - 1) else plotW
            if (xLabels.isNotEmpty()) {
                // gidx is a point index, so each label lands at the same x as that point; a
                // fractional index falls between two points.
                xLabels.forEach { (gidx, lbl) ->
                    val lx = pL + gidx * xStep
                    drawContext.canvas.nativeCanvas.drawText(
                        lbl, lx, h - 4.dp.toPx(), xLblPaint,
                    )
                }
            }

            // ── Line path and gradient fill under curve ───────────────────────
            val linePath = Path()
            val fillPath = Path()
            safePoints.forEachIndexed { i, v ->
                val y = pT + (1f - ((v - minV) / range).toFloat()) * plotH
                val x = pL + i * xStep
                // The fill starts on the baseline and rises to the first point, so closing it
                // later encloses the area under the curve.
                if (i == 0) {
                    linePath.moveTo(x, y)
                    fillPath.moveTo(x, pT + plotH)
                    fillPath.lineTo(x, y)
                } else {
                    val prevY = pT + (1f - ((safePoints[i - 1] - minV) / range).toFloat()) * plotH
                    val prevX = pL + (i - 1) * xStep
                    // Cubic bezier for smooth curve
                    val cpX = xStep / 3f
                    linePath.cubicTo(prevX + cpX, prevY, x - cpX, y, x, y)
                    fillPath.cubicTo(prevX + cpX, prevY, x - cpX, y, x, y)
                }
                // With one point this runs in the same pass as the start, leaving a zero-area
                // fill.
                if (i == n - 1) {
                    fillPath.lineTo(x, pT + plotH)
                    fillPath.close()
                }
            }

            // The gradient spans the full plot height, not the curve's height, so low curves show
            // only the faded lower part of gradientStart.
            drawPath(
                path  = fillPath,
                brush = Brush.verticalGradient(
                    colors   = listOf(
                        gradientStart,
                        Color.Transparent,
                    ),
                    startY = pT,
                    endY   = pT + plotH,
                ),
            )

            // ── Line ──────────────────────────────────────────────────────────
            drawPath(
                path  = linePath,
                color = lineColor,
                style = Stroke(width = 2.5f.dp.toPx(), cap = StrokeCap.Round),
            )

            // ── Data-point dots (only when n ≤ 60) ────────────────────────────
            if (n <= 60) {
                // The last point is skipped because the larger latest-value marker below covers
                // it.
                safePoints.forEachIndexed { i, v ->
                    if (i != n - 1) {
                        val y = pT + (1f - ((v - minV) / range).toFloat()) * plotH
                        val x = pL + i * xStep
                        drawCircle(Color.White, 3.5f.dp.toPx(), Offset(x, y))
                        drawCircle(lineColor, 2.dp.toPx(),  Offset(x, y))
                    }
                }
            }

            // ── Latest value dot with white halo ─────────────────────────────
            val lastIdx = n - 1
            val lastY = pT + (1f - ((safePoints[lastIdx] - minV) / range).toFloat()) * plotH
            val lastX = pL + lastIdx * xStep
            // Three circles give a white rim, a coloured ring and a white centre.
            drawCircle(Color.White, 7.dp.toPx(), Offset(lastX, lastY))
            drawCircle(lineColor,   5.dp.toPx(), Offset(lastX, lastY))
            drawCircle(Color.White, 2.dp.toPx(), Offset(lastX, lastY))

            // ── "▲ value" label above latest dot ─────────────────────────────
            drawContext.canvas.nativeCanvas.drawText(
                "\u25b2 $latestStr",
                lastX,
                (lastY - 12.dp.toPx()).coerceAtLeast(pT + 2.dp.toPx()),
                latestLblPaint,
            )
        }
    }
}
