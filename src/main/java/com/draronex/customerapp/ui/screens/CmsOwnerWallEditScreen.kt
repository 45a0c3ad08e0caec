/*
 * Builds the Compose add/edit form for a wall or standee listing, along with the shared section
 * card, selectable tiles and dropdown it uses. The screen seeds one form state, either from an
 * existing wall or from a blank OwnerWallForm when wallId is "new". It then passes the same
 * MutableState holders to each section builder, so every section reads and writes that single
 * form. It loads the slot length from the config API once and watches the view model's saving,
 * saved and error flows. After a successful save it navigates back, and on an error it shows a
 * toast, clearing each flag afterwards; the save button is enabled only while validation passes
 * and no save is running.
 */
package com.draronex.customerapp.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel
import com.draronex.customerapp.ui.viewmodels.OwnerWallForm

/**
 * The leading empty option lets the user choose no value, and DropdownField renders that blank
 * choice as "—".
 */
internal val INSTALLATION_TYPE_OPTIONS = listOf("", "Indoor", "Outdoor")
internal val VENUE_TYPE_OPTIONS = listOf(
    "", "High Street", "Shopping Complex", "Tech Park", "Cafe & Restaurant", "Mall", "Other",
)

/**
 * Add / edit a wall. Grouped sections: display type → location → photos →
 * screen code → screen spec → mode → pricing (public) → public hours (public).
 * The screen code is required.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CmsOwnerWallEditScreen(
    wallId: String,
    onBack: () -> Unit,
    ownerVm: CmsOwnerViewModel,
) {
    // The context is captured during composition so the error effect below can show a Toast with
    // it.
    val context = LocalContext.current
    // The literal id "new" switches to create mode, which skips the lookup and requires at least
    // one photo before saving.
    val isNew = wallId == "new"
    // The lookup is keyed on wallId, so it reruns only when the id changes. If it returns null for
    // a real id, the form starts blank, but isNew stays false and no photo is required.
    val existing = remember(wallId) { if (isNew) null else ownerVm.wallById(wallId) }
    // The State object is kept alongside the delegated value so SaveWallButtonContent can read the
    // saving flag itself.
    val savingState = ownerVm.saving.collectAsState()
    val saving by savingState
    val saved by ownerVm.saved.collectAsState()
    val error by ownerVm.error.collectAsState()
    // Hours already booked on the wall go to PublicHoursSection; a new wall has none, so the set
    // is empty.
    val bookedHours = remember(existing) { existing?.bookedHours?.toSet() ?: emptySet() }
    // The slot length defaults to 60 minutes until the config call below replaces it, and the
    // state holder itself is handed to the pricing section.
    val slotMinutesState = remember { mutableStateOf(60) }
    var slotMinutes by slotMinutesState

    // This runs once when the screen enters composition. A thrown exception, an unsuccessful
    // response or a null body all leave slotMinutes at 60.
    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.cmsApi.getConfig()
            if (resp.isSuccessful) resp.body()?.let { slotMinutes = it.slotMinutes }
        } catch (_: Exception) { /* leave default */ }
    }

    // The remember call has no key, so the form is built only once and later recompositions never
    // overwrite the user's edits with the stored wall.
    val formState = remember {
        mutableStateOf(
            if (existing != null) {
                // Nullable text fields become "" and numbers become strings for editing. Missing
                // standee values fall back to type "A", 43 inch and rotation "0". Each
                // slot-pricing key keeps only the text before its first ":" as an Int hour, so
                // "9:00" maps to 9 and "abc" is dropped. If "9:00" and "9:30" both exist, toMap
                // keeps whichever comes last.
                OwnerWallForm(
                    displayKind = existing.displayKind,
                    name = existing.name,
                    city = existing.city,
                    locality = existing.locality ?: "", pincode = existing.pincode ?: "",
                    address = existing.address ?: "",
                    installationType = existing.installationType ?: "",
                    venueType = existing.venueType ?: "",
                    displayType = existing.displayType ?: "",
                    resolution = existing.resolution ?: "",
                    widthFt = existing.widthFt?.toString() ?: "",
                    heightFt = existing.heightFt?.toString() ?: "",
                    standeeType = existing.standeeType ?: "A",
                    standeeInch = existing.standeeInch?.toString() ?: "43",
                    standeeRotation = existing.standeeRotation?.toString() ?: "0",
                    modePublic = existing.mode.isPublic, modePrivate = existing.mode.isPrivate,
                    pricePerSecond = existing.pricePerSecond.toString(),
                    publicHours = existing.availability.publicHours.toSet(),
                    slotPricing = existing.slotPricing
                        ?.mapNotNull { (k, v) ->
                            k.substringBefore(":").toIntOrNull()?.let { it to v.toString() }
                        }?.toMap() ?: emptyMap(),
                    screenCode = existing.code,
                )
            } else {
                OwnerWallForm()
            }
        )
    }
    // Reading form here makes the section titles, the pricing and hours visibility, and the
    // validation below recompose whenever any section updates formState.
    val form by formState
    // This holds only newly picked photo Uris, so it starts empty even when editing a wall that
    // already has photos.
    val photosState = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val photos by photosState
    // Customize pricing starts on only when the wall already has custom per-slot rates.
    val customizePricingState = remember { mutableStateOf(form.slotPricing.isNotEmpty()) }

    // Clearing the saved flag before navigating back stops a still-true flag from firing the
    // effect again when the screen is shown later.
    LaunchedEffect(saved) { if (saved) { ownerVm.clearSaved(); onBack() } }
    // The error is cleared after its toast so that the same message arriving again counts as a
    // change and shows again.
    LaunchedEffect(error) { error?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show(); ownerVm.clearError() } }

    // The Scaffold padding is applied before verticalScroll, while the inner 16dp padding comes
    // after it, so that inner padding scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = WallEditTitle(isNew),
                navigationIcon = WallEditBackButton(onBack),
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // ── SECTION 1: Display type ────────────────────────────────────
            FormSectionCard(
                "What are you listing?",
                content = DisplayKindSection(formState),
            )

            // ── SECTION 2: Location ────────────────────────────────────────
            FormSectionCard(
                "Location",
                content = { WallLocationSection(formState)(this) },
            )

            // ── SECTION 3: Photos ──────────────────────────────────────────
            FormSectionCard(
                if (form.displayKind == "standee") "Standee photos" else "Wall photos",
                content = WallPhotosSection(existing, isNew, photosState),
            )

            // ── SECTION 4: Screen code (required) ──────────────────────────
            FormSectionCard(
                "Screen code",
                content = ScreenCodeSection(formState),
            )

            // ── SECTION 5: Screen / standee spec ──────────────────────────
            FormSectionCard(
                if (form.displayKind == "standee") "Standee spec" else "Screen spec",
                content = { DisplaySpecSection(formState)(this) },
            )

            // ── SECTION 6: Mode ────────────────────────────────────────────
            FormSectionCard(
                "Mode",
                "Public displays are listed for customers to book. Private displays are for your own content only — choose one.",
                WallModeSection(formState),
            )

            // ── SECTION 7: Pricing (public only) ──────────────────────────
            if (form.modePublic) {
                // Pricing appears only for public listings and shares the slot length and
                // customize-pricing flag states with WallPricingSection.
                FormSectionCard(
                    "Pricing",
                    content = { WallPricingSection(
                        formState,
                        slotMinutesState,
                        customizePricingState,
                    )(this) },
                )
            }

            // ── SECTION 8: Public hours (public only) ─────────────────────
            if (form.modePublic) {
                // Hours already booked on the wall are passed in so the hours section can treat
                // them differently from free hours.
                FormSectionCard(
                    "Public hours",
                    "Tick the hours you want the display public. Only ticked hours are shown to and bookable by customers.",
                    PublicHoursSection(formState, bookedHours),
                )
            }

            // ── Save button ────────────────────────────────────────────────
            val hasScreenCode = form.screenCode.length == 8
            // A private standee needs no city, but a public standee and any screen do. For
            // example, a private standee with a blank city gives true, while a screen with a blank
            // city gives false.
            val gpsOk = if (form.displayKind == "standee") {
                !form.modePublic || form.city.isNotBlank()
            } else {
                form.city.isNotBlank()
            }
            // The screen code counts as present only when it is exactly 8 characters long. A new
            // wall also needs at least one picked photo, but an edit does not.
            val canSave = form.name.isNotBlank() && gpsOk &&
                hasScreenCode &&
                (!isNew || photos.isNotEmpty())
            // The button is disabled while saving is true, which blocks a second submit. SaveWall
            // receives the same form and photo state holders that the sections edit.
            Button(
                onClick = SaveWall(
                    isNew,
                    ownerVm,
                    context,
                    wallId,
                    formState,
                    photosState,
                ),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = canSave && !saving,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                content = SaveWallButtonContent(isNew, savingState),
            )
            // This spacer leaves a small gap after the button at the bottom of the scrolled
            // column.
            Spacer(Modifier.height(10.dp))
        }
    }
}

// ── Reusable card / selector pieces ───────────────────────────────────────────

/** Rounded surface-coloured Card with a small orange bullet + bold section title,
 *  so every form section is visually grouped and uses the same card everywhere. */
@Composable
private fun FormSectionCard(
    title: String,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The card fills the width so every section lines up at the same width in the parent column.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(6.dp).background(orangePrimary, CircleShape))
                Spacer(Modifier.width(8.dp))
                Text(title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            }
            // The spacer and secondary text appear only when a subtitle is given, so sections
            // without one go straight from the title to the content.
            if (subtitle != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    subtitle,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    ),
                )
            }
            Spacer(Modifier.height(12.dp))
            // The content runs inside this Column's ColumnScope, so each section's fields stack
            // below the title after the 12dp gap.
            content()
        }
    }
}

/** Selectable display-kind tile ("Digital Screen" / "Standee"). */
@Composable
internal fun KindOptionCard(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(12.dp)
    // A selected tile gets a 10% orange tint and a 1.5dp orange border, while an unselected tile
    // gets a faded surface variant and no border.
    val bg = if (selected) orangePrimary.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
    val border = if (selected) BorderStroke(1.5.dp, orangePrimary) else null
    // The whole surface is clickable, so a tap anywhere on the tile selects it.
    Surface(modifier = modifier.clickable(onClick = onClick), shape = shape, color = bg, border = border) {
        Text(
            title,
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = if (selected) orangePrimary else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

/** Selectable Public/Private mode tile with a radio + title/description. */
@Composable
internal fun ModeOptionCard(
    title: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(14.dp)
    val bg = if (selected) orangePrimary.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
    val border = if (selected) BorderStroke(1.5.dp, orangePrimary) else null
    Surface(modifier = modifier.clickable(onClick = onClick), shape = shape, color = bg, border = border) {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The radio shares the tile's onClick, so tapping either the radio or the tile does
            // the same thing.
            RadioButton(selected = selected, onClick = onClick, colors = RadioButtonDefaults.colors(selectedColor = orangePrimary))
            Spacer(Modifier.width(4.dp))
            Column {
                Text(title, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold))
                Text(
                    description,
                    style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)),
                )
            }
        }
    }
}

/** Read-only exposed dropdown rendering the options as a menu. A blank value is
 *  shown as "—". */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DropdownField(
    label: String,
    value: String,
    options: List<String>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each dropdown remembers its own expanded flag, so opening one menu does not affect any
    // other.
    val expandedState = remember { mutableStateOf(false) }
    var expanded by expandedState
    // The box reports taps on the anchor through onExpandedChange, which sets expanded to the
    // requested value.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // The field is read-only, so typing cannot change it. The shown value comes only from the
        // caller, which updates it after onSelect.
        OutlinedTextField(
            value = value.ifBlank { "—" },
            onValueChange = IgnoreDropdownInput,
            modifier = Modifier.fillMaxWidth().menuAnchor(),
            readOnly = true,
            label = DropdownFieldLabel(label),
            trailingIcon = DropdownFieldTrailingIcon(expandedState),
        )
        // The dismiss handler is remembered so it stays the same across recompositions. Both the
        // handler and the option list get the shared expandedState so they can collapse the menu.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = remember { CollapseDropdownField(expandedState) },
            content = DropdownFieldOptions(options, onSelect, expandedState),
        )
    }
}
