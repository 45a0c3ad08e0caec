/*
 * Renders the new-device setup form: two numbered steps, a configure button, info and error
 * messages, and a summary of the generated backend config. The class keeps the Compose State
 * itself rather than a copy, so each recomposition reads state.value again and the button,
 * messages and card follow the latest DefectSystemState the view model publishes. Step content,
 * the click handler and the button label come from helper objects built from the same state and
 * model.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.viewmodels.DefectSystemState
import com.draronex.customerapp.ui.viewmodels.DefectSystemViewModel

internal class NewDeviceSetupForm(
    private val state: State<DefectSystemState>,
    private val model: DefectSystemViewModel,
) {
    /**
     * As an operator function, an instance is called like a composable, for example form(scope),
     * from a parent layout.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Divider(
                color = MaterialTheme.colorScheme.outlineVariant,
            )
            // The step numbers are passed explicitly, and the order of calls in this Column fixes
            // the order in which the steps appear.
            StepSection(
                1,
                "Order & Signs",
                OrderAndSignsStep(state, model),
            )
            StepSection(
                2,
                "Customer Wi-Fi & Details",
                WifiAndDetailsStep(model, state),
            )
            // Both flags come from one snapshot. With configuring false and pushingToEsp32 true,
            // canConfigure is false, so the button stays disabled until both are false.
            val stateSnap = state.value
            val canConfigure = !stateSnap.configuring && !stateSnap.pushingToEsp32
            Button(
                onClick = ConfigureDeviceClick(model),
                modifier = Modifier.fillMaxWidth(),
                enabled = canConfigure,
                shape = RoundedCornerShape(10.dp),
                content = ConfigureButtonLabel(state),
            )
            // Null, empty and whitespace-only messages all hide the box. Info and error are
            // checked separately, so both can show at once, with info above error.
            val info = state.value.infoMessage?.takeIf { it.isNotBlank() }
            if (info != null) {
                FeedbackBox(
                    text = info,
                    isError = false,
                )
            }
            val error = state.value.errorMessage?.takeIf { it.isNotBlank() }
            if (error != null) {
                FeedbackBox(
                    text = error,
                    isError = true,
                )
            }
            // Summary card shown once the backend config token exists
            if (!state.value.configToken.isNullOrBlank()) {
                // The card uses the BlueVoltage accent at 7% alpha for its fill and 30% for its
                // border.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors =
                        CardDefaults.cardColors(
                            containerColor = BlueVoltage.copy(alpha = 0.07f),
                        ),
                    border = BorderStroke(1.dp, BlueVoltage.copy(alpha = 0.3f)),
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        Text(
                            text = "Backend Config Generated",
                            color = BlueVoltage,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        state.value.configToken?.takeIf { it.isNotBlank() }?.let {
                            ConfigInfoRow(
                                label = "Token",
                                value = it,
                            )
                        }
                        // Each URL row is dropped on its own when blank, so the card may show only
                        // the token row.
                        state.value.backendRegisterUrl?.takeIf { it.isNotBlank() }?.let {
                            ConfigInfoRow(
                                label = "Register",
                                value = it,
                            )
                        }
                        state.value.backendTelemetryUrl?.takeIf { it.isNotBlank() }?.let {
                            ConfigInfoRow(
                                label = "Telemetry",
                                value = it,
                            )
                        }
                    }
                }
            }
        }
    }
}
