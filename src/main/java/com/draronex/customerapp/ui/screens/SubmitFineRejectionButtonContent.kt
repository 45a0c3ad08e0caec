/*
 * Renders the reject form's submit label from one view-model flag, so the spinner and the text
 * swap whenever this content recomposes.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

// Content of the "Submit Rejection" button: a spinner while the decision is being submitted.
internal class SubmitFineRejectionButtonContent(
    private val vm: VendorOrdersViewModel
) {

    /**
     * Called with the row scope as an ordinary argument, which the button's content lambda must
     * forward.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // This is the same flag the accept label reads, so the two buttons show a spinner together
        // during a submission.
        if (vm.isSubmittingFineDecision) {
            // 18 dp square with a 2 dp white stroke, matching the accept button's spinner.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            // Shown whenever no decision is in flight, including before the first submit.
            Text("Submit Rejection", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
