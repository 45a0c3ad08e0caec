/*
 * Draws a small form for naming a new stage and then adding or cancelling it, supplied as a
 * composable lambda with a ColumnScope receiver. Its three state holders come from the caller and
 * are shared with it: newStageName backs the text field, showAddStage is the same kind of flag
 * ShowAddStage sets, and stages is the list a new stage goes into. Typing goes to SetNewStageName,
 * Cancel to CancelAddStage and Add to AddNewStage, each built with the state it needs.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightOutline
import com.draronex.customerapp.ui.theme.OrangePrimary

/**
 * Holds only references to caller-owned state, so the caller sees the changes these handlers make
 * without any return value.
 */
internal class AddStageCard(
    private val newStageName: MutableState<String>,
    private val showAddStage: MutableState<Boolean>,
    private val stages: SnapshotStateList<EditStageState>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(Dp(10f)),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "New Stage",
                style = MaterialTheme.typography.labelMedium.copy(
                    color = LightOnBackground,
                    fontWeight = FontWeight.Bold
                )
            )
            // Reading newStageName.value here subscribes this composition to the name, so each
            // keystroke recomposes the field and also refreshes the enabled check on the Add
            // button.
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = newStageName.value,
                onValueChange = remember { SetNewStageName(newStageName) },
                singleLine = true,
                shape = RoundedCornerShape(Dp(10f)),
                placeholder = {
                    Text(text = "Stage name")
                },
                colors = run {
                    OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = OrangePrimary,
                        unfocusedBorderColor = LightOutline
                    )
                }
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dp(8f)),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = remember {
                        CancelAddStage(showAddStage, newStageName)
                    },
                    colors = run {
                        // Cancel content uses the foreground color at 0.5 alpha, dimmer than Add.
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = LightOnBackground.copy(alpha = 0.5f)
                        )
                    }
                ) {
                    Text(text = "Cancel", fontSize = 11.sp)
                }
                Button(
                    onClick = remember {
                        AddNewStage(stages, newStageName, showAddStage)
                    },
                    enabled = newStageName.value.isNotBlank(),
                    colors = run {
                        ButtonDefaults.buttonColors(
                            containerColor = OrangePrimary
                        )
                    }
                ) {
                    Text(text = "Add", fontSize = 11.sp)
                }
            }
        }
    }
}
