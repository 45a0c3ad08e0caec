/*
 * Supplies the wall edit screen with lambdas and composable sections that all read or write one
 * MutableState<OwnerWallForm>. Each setter replaces the whole form with a copy through the private
 * set helper, so Compose sees a new value and recomposes every field that reads it. The sections
 * render parts of the form, and the Set* and Select* factories return handlers for fields and
 * option chips. SaveWall hands the current form and the picked photos to the view model, choosing
 * create or update by isNew. Newly picked photos live in a separate list state, not in the form.
 */
package com.draronex.customerapp.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel
import com.draronex.customerapp.ui.viewmodels.OwnerWallForm

private typealias FormState = MutableState<OwnerWallForm>

/**
 * Reads the current form, applies f and assigns the result, so every change is a new whole-form
 * copy rather than an in-place mutation.
 */
private fun FormState.set(f: (OwnerWallForm) -> OwnerWallForm) { value = f(value) }

internal fun WallEditTitle(isNew: Boolean): @Composable () -> Unit = {
    Text(if (isNew) "Add display" else "Edit display", fontWeight = FontWeight.Bold)
}

internal fun WallEditBackButton(onBack: () -> Unit): @Composable () -> Unit = {
    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
}

internal fun DisplayKindSection(formState: FormState): @Composable ColumnScope.() -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each pair holds the stored displayKind value and the card title; a card shows as
        // selected when its value equals the form's current kind.
        listOf("videoWall" to "Digital Screen", "standee" to "Standee").forEach { (kind, title) ->
            KindOptionCard(title, formState.value.displayKind == kind, { formState.set { it.copy(displayKind = kind) } }, Modifier.weight(1f))
        }
    }
    Spacer(Modifier.height(10.dp))
    OutlinedTextField(
        value = formState.value.name,
        onValueChange = { v -> formState.set { it.copy(name = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Name") },
        singleLine = true,
    )
}

/**
 * Shows the photos already stored on the wall, falling back to the single image field when the
 * images list is null or empty. For a new wall, existing is null, so the strip is skipped. Below
 * that comes a picker for new photos held in photosState, and remember keeps one SetWallPhotos
 * handler across recompositions.
 */
internal fun WallPhotosSection(
    existing: CmsOwnerWall?,
    isNew: Boolean,
    photosState: MutableState<List<Uri>>,
): @Composable ColumnScope.() -> Unit = {
    val old = existing?.images.orEmpty().ifEmpty { listOfNotNull(existing?.image) }
    if (old.isNotEmpty()) {
        WallPhotoStrip(old, 120.dp)
        Spacer(Modifier.height(10.dp))
    }
    Text(
        if (isNew) "Add 1 to 4 photos." else "Photos added here are uploaded when you save (up to 4).",
        style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)),
    )
    Spacer(Modifier.height(8.dp))
    MultiImagePickerField(photosState.value, remember { SetWallPhotos(photosState) })
}

/**
 * Input longer than eight characters is cut to its first eight, so pasting ten characters keeps
 * eight and the counter reads 8/8.
 */
internal fun ScreenCodeSection(formState: FormState): @Composable ColumnScope.() -> Unit = {
    OutlinedTextField(
        value = formState.value.screenCode,
        onValueChange = { v -> formState.set { it.copy(screenCode = v.take(8)) } },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("8-character code shown on the screen") },
        supportingText = { Text("${formState.value.screenCode.length}/8") },
        singleLine = true,
    )
}

/**
 * Public and Private are written together as opposite values, so choosing one always clears the
 * other even though the form stores them as two booleans.
 */
internal fun WallModeSection(formState: FormState): @Composable ColumnScope.() -> Unit = {
    ModeOptionCard("Public", "Listed for customers to book", formState.value.modePublic, {
        formState.set { it.copy(modePublic = true, modePrivate = false) }
    }, Modifier.fillMaxWidth())
    Spacer(Modifier.height(8.dp))
    ModeOptionCard("Private", "Only your own content plays", formState.value.modePrivate, {
        formState.set { it.copy(modePublic = false, modePrivate = true) }
    }, Modifier.fillMaxWidth())
}

internal fun PublicHoursSection(
    formState: FormState,
    bookedHours: Set<Int>,
): @Composable ColumnScope.() -> Unit = {
    TextButton(onClick = remember { SelectAllPublicHours(formState) }) {
        Text("All hours", color = orangePrimary)
    }
    (0..23).chunked(6).forEach { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            row.forEach { h ->
                val on = h in formState.value.publicHours
                // A tile stays clickable unless it is both public and booked. A booked hour can
                // therefore be made public but never removed; for example, a public hour 9 that
                // appears in bookedHours ignores taps.
                Surface(
                    modifier = Modifier.weight(1f).clickable(enabled = !(on && h in bookedHours)) {
                        // Toggles membership: a public hour is removed from the set, and any other
                        // hour is added to it.
                        formState.set { it.copy(publicHours = if (on) it.publicHours - h else it.publicHours + h) }
                    },
                    shape = RoundedCornerShape(8.dp),
                    color = if (on) orangePrimary else MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    // Hours are zero-padded, so 7 shows as 07.
                    Text(
                        "%02d".format(h),
                        Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        color = if (on) Color.White else MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
        // The spacer follows every row, including the last.
        Spacer(Modifier.height(6.dp))
    }
    if (bookedHours.isNotEmpty()) {
        // Shown only when some hours are booked, to explain why those public tiles do not respond.
        Text(
            "Hours with bookings stay public.",
            style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)),
        )
    }
}

/**
 * isNew picks createWall or updateWall, and wallId is passed only on update. The form and the
 * photo list are read when the lambda runs, not when it is built, so the latest edits are the ones
 * saved.
 */
internal fun SaveWall(
    isNew: Boolean,
    ownerVm: CmsOwnerViewModel,
    context: Context,
    wallId: String,
    formState: FormState,
    photosState: MutableState<List<Uri>>,
): () -> Unit = {
    if (isNew) ownerVm.createWall(context, formState.value, photosState.value)
    else ownerVm.updateWall(context, wallId, formState.value, photosState.value)
}

/**
 * While savingState is true, a spinner replaces the label.
 */
internal fun SaveWallButtonContent(
    isNew: Boolean,
    savingState: State<Boolean>,
): @Composable RowScope.() -> Unit = {
    if (savingState.value) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
    else Text(if (isNew) "Add display" else "Save changes", fontWeight = FontWeight.Bold)
}

internal fun SetWallCity(f: FormState): (String) -> Unit = { v -> f.set { it.copy(city = v) } }
internal fun SetWallLocality(f: FormState): (String) -> Unit = { v -> f.set { it.copy(locality = v) } }
internal fun SetWallPincode(f: FormState): (String) -> Unit = { v -> f.set { it.copy(pincode = v) } }
internal fun SetWallAddress(f: FormState): (String) -> Unit = { v -> f.set { it.copy(address = v) } }
internal fun SetWallInstallationType(f: FormState): (String) -> Unit = { v -> f.set { it.copy(installationType = v) } }
internal fun SetWallVenueType(f: FormState): (String) -> Unit = { v -> f.set { it.copy(venueType = v) } }

/**
 * SelectHoardingStandee stores standeeType "A" and SelectFrameStandee stores "L"; these letters
 * are the values kept in the form.
 */
internal fun SelectHoardingStandee(f: FormState): () -> Unit = { f.set { it.copy(standeeType = "A") } }
internal fun SelectFrameStandee(f: FormState): () -> Unit = { f.set { it.copy(standeeType = "L") } }
/**
 * The same string v is stored and also shown by the matching label with an inch mark; rotation
 * works the same way with a degree sign.
 */
internal fun SelectStandeeInch(v: String, f: FormState): () -> Unit = { f.set { it.copy(standeeInch = v) } }
internal fun StandeeInchLabel(v: String): @Composable () -> Unit = { Text("$v\"") }
internal fun SelectStandeeRotation(v: String, f: FormState): () -> Unit = { f.set { it.copy(standeeRotation = v) } }
internal fun StandeeRotationLabel(v: String): @Composable () -> Unit = { Text("$v°") }
internal fun SetWallDisplayType(f: FormState): (String) -> Unit = { v -> f.set { it.copy(displayType = v) } }
internal fun SetWallResolution(f: FormState): (String) -> Unit = { v -> f.set { it.copy(resolution = v) } }
internal fun SetWallWidthFt(f: FormState): (String) -> Unit = { v -> f.set { it.copy(widthFt = v) } }
internal fun SetWallHeightFt(f: FormState): (String) -> Unit = { v -> f.set { it.copy(heightFt = v) } }

internal fun SetWallPricePerSecond(f: FormState): (String) -> Unit = { v -> f.set { it.copy(pricePerSecond = v) } }
/**
 * Writes a separate screen-level flag, not a field of the form.
 */
internal fun SetCustomizePricing(customizePricing: MutableState<Boolean>): (Boolean) -> Unit = { customizePricing.value = it }
/**
 * A blank price removes that hour from slotPricing, and any other text replaces the hour's entry
 * as typed. For example, entering 120 for hour 18 stores 18 to "120", and clearing the field later
 * removes key 18.
 */
internal fun SetHourPrice(hour: Int, f: FormState): (String) -> Unit = { v ->
    f.set { it.copy(slotPricing = if (v.isBlank()) it.slotPricing - hour else it.slotPricing + (hour to v)) }
}
/**
 * The hour is zero-padded, so hour 7 reads "07:00 price (₹)".
 */
internal fun HourPriceLabel(hour: Int): @Composable () -> Unit = {
    Text("%02d:00 price (₹)".format(hour))
}

/**
 * Shared no-op change handler for read-only dropdown fields, so no new lambda is created for each
 * field.
 */
internal object IgnoreDropdownInput : (String) -> Unit {
    override fun invoke(value: String) {}
}

internal fun DropdownFieldLabel(label: String): @Composable () -> Unit = { Text(label) }

@OptIn(ExperimentalMaterial3Api::class)
internal fun DropdownFieldTrailingIcon(expandedState: MutableState<Boolean>): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedState.value)
}

/**
 * Closes the menu by clearing the same expanded state that the trailing icon reads.
 */
internal fun CollapseDropdownField(expandedState: MutableState<Boolean>): () -> Unit = { expandedState.value = false }

/**
 * Each option calls onSelect with its raw value and then collapses the menu. A blank option is
 * listed as a dash but still selects the blank string.
 */
internal fun DropdownFieldOptions(
    options: List<String>,
    onSelect: (String) -> Unit,
    expandedState: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    options.forEach { o ->
        DropdownMenuItem(text = { Text(o.ifBlank { "—" }) }, onClick = { onSelect(o); expandedState.value = false })
    }
}
