/*
 * Returns the button's row content as a lambda instead of drawing it directly, so callers can pass
 * it to a button's content slot; isSavingPlan is read when that lambda composes, not when this
 * function runs.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

// Save button content: a small spinner while the plan is being saved, otherwise the label.
internal fun savePlanDraftButtonContent(
    vm: VendorPlanUpdateViewModel,
): @Composable RowScope.() -> Unit = {
    if (vm.isSavingPlan) {
        // Held to 16 dp with a 2 dp stroke so the spinner stays small within the button row.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = orangePrimary,
            strokeWidth = 2.dp
        )
    } else {
        // Shown whenever isSavingPlan is false.
        Text(
            text = "Save Draft",
            fontWeight = FontWeight.SemiBold
        )
    }
}
