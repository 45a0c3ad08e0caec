/*
 * Builds the callbacks and composable pieces that the layout editor wires into its widgets, so
 * that each edit becomes a copy of a LayoutEditorItem handed to an Update function. Text edits go
 * through UpdateSelectedText, which passes the transform and the selected id to updateSelected.
 * Adding text takes the next id from idSeq and selects the new item. Removal and corner resizing
 * act on one item by its id, and resizing turns drag pixels into fractions of the canvas size
 * before resizeItem uses them.
 */
package com.draronex.customerapp.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.utils.LayoutEditorItem

/**
 * An Update receives a transform from the old item to the new one and applies it itself, so the
 * setters below only build the transform.
 */
private typealias Update = ((LayoutEditorItem) -> LayoutEditorItem) -> Unit

internal fun SetLayoutText(update: Update): (String) -> Unit = { v -> update { it.copy(text = v) } }
/**
 * The slider value is a percentage and is stored as a fraction; for example, 24 becomes a fontFrac
 * of 0.24.
 */
internal fun SetTextSize(update: Update): (Float) -> Unit = { v -> update { it.copy(fontFrac = v / 100f) } }
internal fun SetTextColour(update: Update): (String) -> Unit = { hex -> update { it.copy(color = hex) } }
internal fun SetTextBackgroundOn(update: Update): (Boolean) -> Unit = { on -> update { it.copy(bgOn = on) } }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.FontDropdown(
    item: LayoutEditorItem,
    fontExpanded: MutableState<Boolean>,
    update: Update,
) {
    // This anchor field is read-only and shows only the part of the stored font string before the
    // first comma, or the whole string if there is no comma, so only the menu can change the font.
    OutlinedTextField(
        value = item.font.substringBefore(","), onValueChange = {}, readOnly = true,
        modifier = Modifier.fillMaxWidth().menuAnchor(), label = { Text("Font") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = fontExpanded.value) },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = OrangePrimary,
            unfocusedBorderColor = Color.White.copy(alpha = 0.3f)
        )
    )
    // Both dismissing the menu and picking an entry close it by clearing the shared fontExpanded
    // state.
    ExposedDropdownMenu(expanded = fontExpanded.value, onDismissRequest = { fontExpanded.value = false }) {
        // Each FONTS entry is stored whole as the item's font, while its label shows only the text
        // before the first comma.
        FONTS.forEach { f ->
            DropdownMenuItem(text = { Text(f.substringBefore(",")) }, onClick = { update { it.copy(font = f) }; fontExpanded.value = false })
        }
    }
}

/**
 * Launches the picker with an image MIME filter; the chosen URIs come back through the launcher's
 * own result callback.
 */
internal fun PickLayoutPhotos(
    photoPicker: ManagedActivityResultLauncher<String, List<Uri>>,
): () -> Unit = { photoPicker.launch("image/*") }

internal fun PickLayoutVideos(
    videoPicker: ManagedActivityResultLauncher<String, List<Uri>>,
): () -> Unit = { videoPicker.launch("video/*") }

/**
 * Reads idSeq and then advances it, so each new text item gets a fresh id. The item is added with
 * the fixed values 0.1, 0.4, 0.8 and 0.2 and is then selected, so the text setters act on it.
 */
internal fun AddLayoutText(
    items: SnapshotStateList<LayoutEditorItem>,
    idSeq: MutableState<Long>,
    selectedTextId: MutableState<Long?>,
): () -> Unit = {
    val id = idSeq.value; idSeq.value = id + 1
    items.add(LayoutEditorItem(id, "text", 0.1f, 0.4f, 0.8f, 0.2f))
    selectedTextId.value = id
}

/**
 * Every text setter ends here: the transform goes to updateSelected together with the selection
 * state, so it reaches whichever item selectedTextId names.
 */
internal fun UpdateSelectedText(
    selectedTextId: MutableState<Long?>,
    items: SnapshotStateList<LayoutEditorItem>,
): Update = { t -> items.updateSelected(selectedTextId, t) }

/**
 * Passes the selection state along with this item's id, so removeItem has both.
 */
internal fun RemoveCanvasItem(
    item: LayoutEditorItem,
    items: SnapshotStateList<LayoutEditorItem>,
    selectedTextId: MutableState<Long?>,
): () -> Unit = { items.removeItem(selectedTextId, item.id) }

internal fun ResizeCanvasItemFromCorner(
    item: LayoutEditorItem,
    canvasPx: MutableState<IntSize>,
    hasLeft: Boolean,
    hasTop: Boolean,
    items: SnapshotStateList<LayoutEditorItem>,
): suspend PointerInputScope.() -> Unit = {
    detectDragGestures { change, drag ->
        change.consume()
        // The canvas size is read on every drag event rather than once, so it is current for each
        // delta.
        val cs = canvasPx.value
        items.updateItem(item.id) {
            // Drag deltas in pixels become fractions of the canvas; for example, a 30 px drag on a
            // 600 px wide canvas gives 0.05. The coerceAtLeast(1) keeps an unmeasured 0 px canvas
            // from producing an infinite fraction. hasLeft and hasTop are passed to resizeItem
            // unchanged.
            resizeItem(it, drag.x / cs.width.coerceAtLeast(1), drag.y / cs.height.coerceAtLeast(1), hasLeft, hasTop)
        }
    }
}
