/*
 * Shows the inside of the submit button: a small white spinner while the loading flag is true,
 * otherwise the bold label. The composable reads isLoading.value, so Compose redraws the content
 * whenever that flag changes.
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

/**
 * If given the same loading state that SubmitQuoteRequest sets, the label turns into a spinner
 * while a submission runs.
 */
internal class SubmitQuoteButtonContent(private val isLoading: MutableState<Boolean>) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        if (isLoading.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text("Submit Quote Request", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
