/*
 * Draws the location inputs of the owner wall form from one shared form state. Each field shows
 * its value read from formDelegate.value and gets a handler built over that same state holder.
 * Because the value is read from a MutableState, any write to it makes these fields recompose with
 * the new values. The caller composes this inside its own column layout.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.ui.viewmodels.OwnerWallForm

// Location section of the owner wall form: city/locality, pincode, address and install/venue type.
internal class WallLocationSection(
    private val formDelegate: MutableState<OwnerWallForm>
) {
    /**
     * The scope parameter is not used as a receiver here, so the rows and spacers go into whatever
     * layout is calling this.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(
                value = formDelegate.value.city,
                onValueChange = remember { SetWallCity(formDelegate) },
                modifier = Modifier.weight(1f),
                label = { Text("City") },
                singleLine = true
            )
            OutlinedTextField(
                value = formDelegate.value.locality,
                onValueChange = remember { SetWallLocality(formDelegate) },
                modifier = Modifier.weight(1f),
                label = { Text("Locality") },
                singleLine = true
            )
        }
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = formDelegate.value.pincode,
            onValueChange = remember { SetWallPincode(formDelegate) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Pincode") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = formDelegate.value.address,
            onValueChange = remember { SetWallAddress(formDelegate) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Address") },
            minLines = 2
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            DropdownField(
                "Install type",
                formDelegate.value.installationType,
                INSTALLATION_TYPE_OPTIONS,
                remember { SetWallInstallationType(formDelegate) },
                Modifier.weight(1f)
            )
            DropdownField(
                "Venue type",
                formDelegate.value.venueType,
                VENUE_TYPE_OPTIONS,
                remember { SetWallVenueType(formDelegate) },
                Modifier.weight(1f)
            )
        }
    }
}
