/*
 * Draws the save button's content: while busy it shows a small white spinner and a gap before the
 * text, which reads "Building…" only when busy with a video, otherwise "Save".
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SaveLayoutButtonLabel(
    private val hasVideo: Boolean,
    private val busy: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // busy is read as State, so changes to it recompose this label.
        if (busy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(6.dp))
        }
        // With hasVideo false, a busy save still reads "Save" beside the spinner.
        Text(
            text = if (hasVideo && busy.value) "Building…" else "Save",
            fontWeight = FontWeight.Bold,
        )
    }
}
