/*
 * Lays out a full-size column with a date range picker above a right-aligned Cancel and Apply row.
 * The picker writes the selection into a DateRangePickerState that the caller owns. Apply reads
 * that state at click time, formats both dates with the given isoFmt and passes them to onConfirm.
 * Cancel only calls onDismiss.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.orangePrimary
import java.text.SimpleDateFormat
import java.util.Date

@OptIn(ExperimentalMaterial3Api::class)
internal class DateRangePickerContent(
    private val state: DateRangePickerState,
    private val onDismiss: () -> Unit,
    private val onConfirm: (String, String) -> Unit,
    private val isoFmt: SimpleDateFormat,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the picker the height left over after the button row, so the
            // buttons stay at the bottom.
            DateRangePicker(
                state = state,
                modifier = Modifier.weight(1f),
                title = { Text("Select dates", modifier = Modifier.padding(16.dp)) },
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onDismiss) {
                    Text("Cancel")
                }
                Spacer(Modifier.width(8.dp))
                // The button is disabled until a start date exists, and onClick checks for null
                // again because it reads the state afresh.
                Button(
                    onClick = {
                        // A missing end date makes a single-day range.
                        val startMs = state.selectedStartDateMillis
                        if (startMs != null) {
                            // Example: a start date is picked and the end is still null, so both
                            // strings come from the same millis.
                            val endMs = state.selectedEndDateMillis ?: startMs
                            // The output strings follow isoFmt's own pattern and time zone.
                            onConfirm(isoFmt.format(Date(startMs)), isoFmt.format(Date(endMs)))
                        }
                    },
                    enabled = state.selectedStartDateMillis != null,
                    colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                ) {
                    Text("Apply")
                }
            }
        }
    }
}
