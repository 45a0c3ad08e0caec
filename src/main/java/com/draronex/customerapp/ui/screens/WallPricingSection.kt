/*
 * Renders the pricing part of the wall form inside the caller's column. It shows a decimal
 * price-per-second field, a live preview of one slot's cost, a switch, and, while the switch is
 * on, one price field for each public hour. Each edit goes back through the three MutableState
 * holders shared with the caller. Because this section reads them during composition, it
 * recomposes whenever any of them changes.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.OwnerWallForm

/**
 * Pricing section content: price per second, the resulting per-slot cost,
 * and an optional per-hour price override for every public hour.
 */
internal class WallPricingSection(
    private val form: MutableState<OwnerWallForm>,
    private val slotMinutes: MutableState<Int>,
    private val customizePricing: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The remembered callback is built once and then reused. It holds the form state holder
        // rather than a snapshot of its value, so each edit updates the current form.
        OutlinedTextField(
            value = form.value.pricePerSecond,
            onValueChange = remember { SetWallPricePerSecond(form) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Price per second (₹)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )

        // Cost of one slot: minutes * 60 seconds * price per second
        val perSec = form.value.pricePerSecond.toDoubleOrNull() ?: 0.0
        Spacer(Modifier.height(6.dp))
        // A blank or unparseable price counts as 0.0 here, so the preview shows 0.00 instead of
        // failing. For example, 10-minute slots at 0.05 per second give 10 × 0.05 × 60 = 30.00.
        Text(
            "Each ${slotMinutes.value}-minute slot will cost \u20b9${"%.2f".format(slotMinutes.value * perSec * 60)}.",
            style = MaterialTheme.typography.labelSmall.copy(
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        )

        Spacer(Modifier.height(14.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Customise per-hour pricing", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
            Switch(
                checked = customizePricing.value,
                onCheckedChange = remember { SetCustomizePricing(customizePricing) },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = OrangePrimary,
                    checkedTrackColor = OrangePrimary.copy(alpha = 0.5f)
                )
            )
        }
        // Turning the switch off only hides the per-hour fields. This code leaves any slotPricing
        // entries already entered untouched.
        if (customizePricing.value) {
            Spacer(Modifier.height(10.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Sorting lists the hours in ascending order whatever order the set holds. An hour
                // with no slotPricing entry shows an empty field. Keying remember on the hour
                // rebuilds a field's callback when a different hour lands in that position, so
                // edits never go to the wrong hour.
                form.value.publicHours.sorted().forEach { hour ->
                    OutlinedTextField(
                        value = form.value.slotPricing[hour] ?: "",
                        onValueChange = remember(hour) { SetHourPrice(hour, form) },
                        modifier = Modifier.fillMaxWidth(),
                        label = HourPriceLabel(hour),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                }
            }
        }
    }
}
