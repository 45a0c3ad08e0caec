/*
 * Supplies the agreement button's row content as a composable function object. It reads
 * submittingState when composed, so a change to that state makes Compose recompose it and switch
 * between spinner and label.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AgreementContinueButtonContent(
    private val submittingState: MutableState<Boolean>,
) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Spinner while the request is in flight, otherwise the button label
        if (isSubmitting(submittingState)) {
            // The spinner has an 18 dp size and a 2 dp stroke, beside the 16 sp label.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(text = "Continue", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
