/*
 * Renders the display-spec part of an owner wall edit form, reading one shared
 * MutableState<OwnerWallForm> through formDelegate. When displayKind is "standee", it shows three
 * chip groups for type, size and rotation. Otherwise it shows four text fields for type,
 * resolution, width and height. Each chip's selected flag comes from comparing a string field of
 * the form with that chip's value. Each click or edit goes to a remembered callable built from
 * formDelegate, so the same instance survives recomposition.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.draronex.customerapp.ui.viewmodels.OwnerWallForm

/** Standard vs standee specs and dimensional fields (see [CmsOwnerWallEditScreen]). */
internal class DisplaySpecSection(
    private val formDelegate: MutableState<OwnerWallForm>
) {
    /**
     * Declared as an operator, so a section instance is called like a function from the screen's
     * column content.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The delegated read goes through formDelegate.value, so this composable recomposes
        // whenever a new form is stored in that state.
        val form by formDelegate
        // Only the exact string "standee" picks the chip layout; any other displayKind, empty
        // included, falls through to the text fields.
        if (form.displayKind == "standee") {
            Text(
                "Type",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            )
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Hoarding is selected only when standeeType equals "A". Any value other than "A"
                // or "L" leaves both type chips unselected.
                FilterChip(
                    selected = form.standeeType == "A",
                    onClick = remember { SelectHoardingStandee(formDelegate) },
                    label = { Text("Hoarding") }
                )
                // Frame is selected only when standeeType equals "L", so at most one of the two
                // type chips shows as selected.
                FilterChip(
                    selected = form.standeeType == "L",
                    onClick = remember { SelectFrameStandee(formDelegate) },
                    label = { Text("Frame") }
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "Size (inch)",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            )
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // remember is keyed on v, so each size chip keeps its own handler across
                // recompositions. If the value at a list position changed, a new handler would be
                // built. A standeeInch of, for example, "50" matches no chip and leaves all three
                // unselected.
                listOf("32", "43", "55").forEach { v ->
                    FilterChip(
                        selected = form.standeeInch == v,
                        onClick = remember(v) { SelectStandeeInch(v, formDelegate) },
                        label = StandeeInchLabel(v)
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "Rotation",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            )
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Rotation works the same way as size, with four fixed strings. A stored value
                // such as "45" or "" selects none of them.
                listOf("0", "90", "180", "270").forEach { v ->
                    FilterChip(
                        selected = form.standeeRotation == v,
                        onClick = remember(v) { SelectStandeeRotation(v, formDelegate) },
                        label = StandeeRotationLabel(v)
                    )
                }
            }
        } else {
            // Each field in this row gets weight(1f), so the row's width is split equally between
            // the two fields, with a 10.dp gap between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The text shown is always form.displayType. A keystroke therefore appears only
                // once the form state holds the new value.
                OutlinedTextField(
                    value = form.displayType,
                    onValueChange = remember { SetWallDisplayType(formDelegate) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Type") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = form.resolution,
                    onValueChange = remember { SetWallResolution(formDelegate) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Resolution") },
                    singleLine = true
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // KeyboardType.Number only hints at the keyboard to show. Nothing here checks the
                // text, so widthFt and heightFt can still hold non-numeric strings.
                OutlinedTextField(
                    value = form.widthFt,
                    onValueChange = remember { SetWallWidthFt(formDelegate) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Width (ft)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedTextField(
                    value = form.heightFt,
                    onValueChange = remember { SetWallHeightFt(formDelegate) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Height (ft)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
        }
    }
}
