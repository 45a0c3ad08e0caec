/*
 * Draws the expanded part of a stage card: one row per activity in the stage, then, in edit mode,
 * a footer for adding a new activity. StageCardExpandedBody reads an EditStageState and is called
 * like a composable function. Toggling and removing an activity are handed to the caller's
 * callbacks by index. The add-activity flow instead changes the stage directly, through small
 * function classes. In that flow, ShowAddActivity opens the input, SetNewActivityName tracks the
 * typed text, and AddNewActivity or CancelNewActivity close it again.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightOutline
import com.draronex.customerapp.ui.theme.orangePrimary

/**
 * Holds one stage and the canEdit flag, which gates every editing control. The two callbacks
 * receive a position in stage.activities, so the caller must resolve that index against the same
 * list that was drawn.
 */
internal class StageCardExpandedBody(
    private val stage: EditStageState,
    private val canEdit: Boolean,
    private val onToggleActivity: (actIndex: Int) -> Unit,
    private val onRemoveActivity: (actIndex: Int) -> Unit,
) {
    /**
     * The invoke operator lets an instance be called directly, as body(scope), inside another
     * composable.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 14.dp),
                color = lightOutline,
            )
            // Activity toggles are editable only while the stage is marked - otherwise
            // they're greyed out.
            for ((actIndex, act) in stage.activities.withIndex()) {
                // The row only becomes clickable when both conditions hold. For example, with
                // canEdit true and marked false, the checkbox is still shown but disabled, and
                // tapping the row does nothing.
                val clickModifier = if (canEdit && stage.marked) {
                    Modifier.clickable(
                        onClick = remember(onToggleActivity, actIndex) {
                            ToggleStageActivity(onToggleActivity, actIndex)
                        },
                    )
                } else Modifier
                // clickModifier is applied before padding, so the clickable area also covers the
                // row's padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(clickModifier)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // In read-only mode (canEdit false), each row shows only the activity name,
                    // with no checkbox or delete button.
                    if (canEdit) {
                        // The checkbox is drawn from act.applicable, but this code never sets that
                        // value itself. The flip happens in onToggleActivity, the same callback
                        // the row click uses.
                        Checkbox(
                            checked = act.applicable,
                            onCheckedChange = remember(onToggleActivity, actIndex) {
                                ToggleStageActivityChecked(onToggleActivity, actIndex)
                            },
                            modifier = Modifier.size(20.dp),
                            enabled = stage.marked,
                            colors = CheckboxDefaults.colors(
                                checkedColor = orangePrimary,
                                uncheckedColor = lightOutline,
                                disabledCheckedColor = lightOutline.copy(alpha = 0.5f),
                                disabledUncheckedColor = lightOutline.copy(alpha = 0.5f),
                            ),
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                    }
                    // Names use the full colour only when the activity is applicable and the stage
                    // is marked. In an unmarked stage every name is dimmed to 0.35 alpha, whatever
                    // its applicable value.
                    Text(
                        text = act.name,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = if (act.applicable && stage.marked) {
                                lightOnBackground
                            } else {
                                lightOnBackground.copy(alpha = 0.35f)
                            },
                        ),
                    )
                    if (canEdit) {
                        // Removal goes to the caller by index, whereas adding an activity writes
                        // into stage.activities inside this file.
                        IconButton(
                            onClick = remember(onRemoveActivity, actIndex) {
                                RemoveStageActivity(onRemoveActivity, actIndex)
                            },
                            modifier = Modifier.size(28.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Delete,
                                contentDescription = "Remove from plan",
                                tint = Color.Red.copy(alpha = 0.40f),
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    }
                }
            }
            // The edit-only footer: a divider, then either the inline input row or the "Add
            // Activity" button.
            if (canEdit) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 14.dp),
                    color = lightOutline,
                )
                // stage.showAddActivity picks which of the two is drawn. ShowAddActivity sets it,
                // and AddNewActivity and CancelNewActivity clear it.
                if (stage.showAddActivity) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The field always shows stage.newActivityName, and SetNewActivityName
                        // writes each edit back into that property. Its handler is remembered per
                        // stage object.
                        OutlinedTextField(
                            value = stage.newActivityName,
                            onValueChange = remember(stage) { SetNewActivityName(stage) },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Activity name", style = MaterialTheme.typography.bodySmall) },
                            singleLine = true,
                            shape = RoundedCornerShape(8.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = orangePrimary,
                                unfocusedBorderColor = lightOutline,
                            ),
                        )
                        // Add stays disabled while the text is blank, so AddNewActivity never gets
                        // a name that is empty after trimming. For example, "  Paint " is added as
                        // "Paint".
                        TextButton(
                            onClick = remember(stage) { AddNewActivity(stage) },
                            enabled = stage.newActivityName.isNotBlank(),
                            colors = ButtonDefaults.textButtonColors(contentColor = orangePrimary),
                        ) {
                            Text("Add", style = MaterialTheme.typography.labelSmall)
                        }
                        // Cancel throws away the typed text and leaves the activity list
                        // unchanged.
                        TextButton(
                            onClick = remember(stage) { CancelNewActivity(stage) },
                            colors = ButtonDefaults.textButtonColors(contentColor = lightOnBackground.copy(alpha = 0.4f)),
                        ) {
                            Text("Cancel", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                } else {
                    TextButton(
                        onClick = remember(stage) { ShowAddActivity(stage) },
                        modifier = Modifier.padding(horizontal = 6.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = orangePrimary),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Add Activity", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // Adds a small gap at the bottom of the card body, drawn in both the edit and
            // read-only modes.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}

/**
 * A function object that ties one row index to the toggle callback and serves as the row's click
 * handler.
 */
internal class ToggleStageActivity(
    private val onToggleActivity: (Int) -> Unit,
    private val actIndex: Int,
) : () -> Unit {
    override fun invoke() = onToggleActivity(actIndex)
}

/**
 * Matches Checkbox's (Boolean) -> Unit signature, but ignores the new checked value and only
 * passes on the index.
 */
internal class ToggleStageActivityChecked(
    private val onToggleActivity: (Int) -> Unit,
    private val actIndex: Int,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = onToggleActivity(actIndex)
}

/**
 * A function object that ties one row index to the remove callback and is used by the delete icon.
 */
internal class RemoveStageActivity(
    private val onRemoveActivity: (Int) -> Unit,
    private val actIndex: Int,
) : () -> Unit {
    override fun invoke() = onRemoveActivity(actIndex)
}

/**
 * Writes each text change directly into the stage, with no trimming or validation.
 */
internal class SetNewActivityName(private val stage: EditStageState) : (String) -> Unit {
    override fun invoke(name: String) {
        stage.newActivityName = name
    }
}

/**
 * Appends the trimmed name as a new EditActivityState with true as its second argument, then
 * resets the input.
 */
internal class AddNewActivity(private val stage: EditStageState) : () -> Unit {
    override fun invoke() {
        // The name must be read here, before the next line clears newActivityName.
        stage.activities.add(EditActivityState(stage.newActivityName.trim(), true))
        stage.newActivityName = ""
        stage.showAddActivity = false
    }
}

/**
 * Resets the same two fields that AddNewActivity resets, but does not touch stage.activities.
 */
internal class CancelNewActivity(private val stage: EditStageState) : () -> Unit {
    override fun invoke() {
        stage.newActivityName = ""
        stage.showAddActivity = false
    }
}

/**
 * Only opens the input and leaves newActivityName unchanged; Add and Cancel both clear that text
 * when they close the input.
 */
internal class ShowAddActivity(private val stage: EditStageState) : () -> Unit {
    override fun invoke() {
        stage.showAddActivity = true
    }
}
