/*
 * Draws a block that summarizes a device's normal-operating baseline inside a column. The class
 * keeps the baseline flag and device data given at construction, and its invoke operator emits the
 * UI when a composable calls it. With no baseline, it shows the sample count out of 30 and an
 * explanation. With a baseline, it shows the baseline voltage, current and power, when they were
 * recorded, and the current limits worked out from the baseline current.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.draronex.customerapp.network.dto.DefectSystemDeviceDto

import java.util.Locale

/**
 * Only hasBaseline picks the branch. Device fields are still read null-safely, so a true flag with
 * missing values shows "-" instead of throwing.
 */
internal class DeviceBaselineSection(
    private val hasBaseline: Boolean,
    private val device: DefectSystemDeviceDto
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Normal Operating Baseline",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The header row pairs the title with a green LOCKED badge or, before locking, a
                // plain progress count.
                if (hasBaseline) {
                    Box(
                        modifier = Modifier
                            .background(GreenActive.copy(alpha = 0.15f), RoundedCornerShape(20.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(
                            "LOCKED",
                            color = GreenActive,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                } else {
                    Text(
                        "${device.baseline_sample_count ?: 0} / 30 readings",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            if (!hasBaseline) {
                Text(
                    "Baseline not established yet. The system is collecting stable readings. Detection rules 3 (partial failure) and 4 (overcurrent) will activate once 30 normal readings are recorded.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // Each box gets weight(1f), so the three share the row width equally.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Voltage and power use one decimal place and current uses three.
                    // Locale.ENGLISH keeps "." as the decimal mark whatever the phone's locale, so
                    // 230.04 shows as "230.0 V".
                    BaselineMetricBox(
                        "Voltage",
                        device.baseline_voltage?.let { String.format(Locale.ENGLISH, "%.1f V", it) } ?: "-",
                        BlueVoltage,
                        Modifier.weight(1f)
                    )
                    BaselineMetricBox(
                        "Current",
                        device.baseline_current?.let { String.format(Locale.ENGLISH, "%.3f A", it) } ?: "-",
                        PinkCurrent,
                        Modifier.weight(1f)
                    )
                    BaselineMetricBox(
                        "Power",
                        device.baseline_power?.let { String.format(Locale.ENGLISH, "%.1f W", it) } ?: "-",
                        GreenActive,
                        Modifier.weight(1f)
                    )
                }
                Text(
                    "Recorded: " + formatDateTime(device.baseline_recorded_at ?: "-"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                // Partial-failure and overcurrent limits derived from the baseline current
                val partialThreshold = device.baseline_current?.let {
                    // The partial-failure limit is half the baseline current. For example, a
                    // baseline of 0.4 A gives "0.200 A".
                    String.format(Locale.ENGLISH, "%.3f A", 0.5 * it)
                } ?: "-"
                val overcurrentThreshold = device.baseline_current?.let {
                    // The overcurrent limit is 1.8 times the baseline current. For example, 0.4 A
                    // gives "0.720 A". A null baseline current turns both limits into "-".
                    String.format(Locale.ENGLISH, "%.3f A", 1.8 * it)
                } ?: "-"
                // Only the current-based triggers are shown. The text joins the two formatted
                // limits, so with 0.4 A it reads "current < 0.200 A (partial) or > 0.720 A
                // (overcurrent)".
                Text(
                    "Defect triggers: current < " + partialThreshold + " (partial)  or  > " + overcurrentThreshold + " (overcurrent)",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
