/*
 * Runs one pointer gesture until every pointer lifts, writing caller-owned scale and offset states
 * and reporting after each handled event whether scale exceeds 1. Scale stays within 1 to 5 and
 * offset within the container edges.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize

/**
 * Handles one gesture on a zoomable image: a multi-touch pinch zooms, and while zoomed in the
 * image is panned within the container bounds. Pointer events handled here are consumed.
 */
internal class PinchZoomPanGesture(
    private val onZoomedChanged: (Boolean) -> Unit,
    private val scale: MutableFloatState,
    private val containerSize: MutableState<IntSize>,
    private val offset: MutableState<Offset>,
) : suspend (AwaitPointerEventScope) -> Unit {

    // AwaitPointerEventScope only allows its suspend calls inside its own extension lambdas
    private val gesture: suspend AwaitPointerEventScope.() -> Unit = {
        awaitFirstDown(requireUnconsumed = false)

        do {
            val event = awaitPointerEvent()
            val isMultiTouch = event.changes.size > 1
            // A single finger is handled only while zoomed, so at scale 1 one-finger events pass
            // through untouched.
            val zoomedIn = scale.floatValue > 1f

            if (isMultiTouch || zoomedIn) {
                val zoomChange = event.calculateZoom()
                val panChange = event.calculatePan()

                // For example, scale 4 with a 1.5 zoom gives 6, which is clamped to 5.
                val newScale = (scale.floatValue * zoomChange).coerceIn(1f, 5f)

                // Half the extra size is the allowed shift each way: width 1000 at scale 2 gives
                // 500, and at scale 1 it is 0, which recentres the image.
                val maxX = (containerSize.value.width * (newScale - 1f) / 2f).coerceAtLeast(0f)
                val maxY = (containerSize.value.height * (newScale - 1f) / 2f).coerceAtLeast(0f)
                // The pan is multiplied by the scale from before this event, not the new one.
                val newOffset = offset.value + panChange * scale.floatValue

                scale.floatValue = newScale
                offset.value = Offset(
                    newOffset.x.coerceIn(-maxX, maxX),
                    newOffset.y.coerceIn(-maxY, maxY)
                )
                onZoomedChanged(scale.floatValue > 1f)

                event.changes.forEach { it.consume() }
            }
        } while (event.changes.any { it.pressed })
    }

    /**
     * Lets an instance be passed wherever a pointer-event block is expected.
     */
    override suspend fun invoke(scope: AwaitPointerEventScope) = gesture(scope)
}
