package com.draronex.customerapp.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class HideSheetThenDismiss(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit
) : Function0<Unit> {

    /**
     * invokeOnCompletion also fires when the hide is cancelled, so onDismiss runs even if the
     * animation is cut short.
     */
    override fun invoke() {
        // Hide the sheet first, then notify the caller once the animation is done
        scope.launch { sheetState.hide() }.invokeOnCompletion { onDismiss() }
    }
}
