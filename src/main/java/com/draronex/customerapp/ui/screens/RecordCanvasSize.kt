/*
 * Stores the latest measured canvas size so offset and drag calculations can scale fractions to
 * pixels.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class RecordCanvasSize(
    private val canvasSize: MutableState<IntSize>,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        canvasSize.value = size
    }
}
