/*
 * Draws the booking flow's back-arrow button. Each click reads the current step from the shared UI
 * state and then either moves the view model back one step or calls onBack.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.draronex.customerapp.ui.viewmodels.CmsBookingUiState
import com.draronex.customerapp.ui.viewmodels.CmsBookingViewModel

internal class BookingBackButton(
    private val bookingVm: CmsBookingViewModel,
    private val onBack: () -> Unit,
    private val ui: State<CmsBookingUiState>,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = {
                // Steps 2-4 go back one step; otherwise the screen is left.
                if (ui.value.step > 1 && ui.value.step < 5) {
                    // For example, step 3 goes to step 2.
                    bookingVm.goToStep(ui.value.step - 1)
                } else {
                    // Reached for step 1 and for step 5 or later, so the arrow leaves the screen
                    // from step 5 instead of going back to step 4.
                    onBack()
                }
            },
        ) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
