/*
 * Draws the inside of the submit button: while the shared loading flag is true it shows a small
 * white spinner and a gap, and the label changes from "Submit" to "Submitting...".
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ContactSubmitButtonContent(
    private val isLoadingState: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The flag is read on each composition, so the spinner and label follow any change that
        // the state's owner makes.
        if (isLoadingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            if (isLoadingState.value) "Submitting..." else "Submit",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
