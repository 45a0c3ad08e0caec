package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState
import com.draronex.customerapp.ui.viewmodels.OwnerWallForm

/**
 * Marks all 24 hours of the day as public hours.
 */
internal class SelectAllPublicHours(
    private val form: MutableState<OwnerWallForm>,
) : () -> Unit {

    override fun invoke() {
        form.value = form.value.copy(publicHours = (0..23).toSet())
    }
}
