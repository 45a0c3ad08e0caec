/*
 * Lays out the editor screen as one full-height column: a top bar with a close button, a title and
 * an action button, then a canvas area, a row of three add chips, and a style toolbar that appears
 * only when `selected` is non-null. Every input arrives through the constructor, and the screen is
 * drawn by calling the instance inside composition. The shared state holders `items`,
 * `selectedTextId` and `idSeq` are handed on to the child builders. `items` and `busy` also decide
 * whether the top-bar button is enabled, and `editVideo` picks the title.
 */
package com.draronex.customerapp.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.network.dto.CmsProgramVideo
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel
import com.draronex.customerapp.utils.LayoutEditorItem

// Full-screen body of the layout editor dialog: top bar, canvas, add palette
// and the text style toolbar for the selected text item.
internal class LayoutEditorBody(
    private val selected: LayoutEditorItem?,
    private val onDismiss: () -> Unit,
    private val editVideo: CmsProgramVideo?,
    private val items: SnapshotStateList<LayoutEditorItem>,
    private val ownerVm: CmsOwnerViewModel,
    private val context: Context,
    private val wall: CmsOwnerWall,
    private val programId: String,
    private val canvasW: Int,
    private val canvasH: Int,
    private val busy: State<Boolean>,
    private val hasVideo: Boolean,
    private val ratio: Float,
    private val density: Density,
    private val selectedTextId: MutableState<Long?>,
    private val thumbLoader: ImageLoader,
    private val photoPicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val videoPicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val idSeq: MutableState<Long>,
) {
    /**
     * Rendering happens only through this operator, so a caller writes `LayoutEditorBody(...)()`
     * from inside a composable; the class itself keeps no state beyond the references it was
     * given.
     */
    @Composable
    operator fun invoke() {
        // `systemBarsPadding` keeps every row clear of the status and navigation bars, and only
        // the canvas box uses `weight(1f)`, so it gets whatever height the top bar, palette and
        // optional toolbar leave over.
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ------- Top bar -------
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Dismissal calls `onDismiss` straight away, with no check of `busy` or of unsaved
                // items.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
                }
                // The title reads "Edit Layout" when `editVideo` is non-null and "Customize
                // Layout" otherwise; its `weight(1f)` pushes the button to the far right of the
                // row.
                Text(
                    text = if (editVideo != null) "Edit Layout" else "Customize Layout",
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.weight(1f).padding(start = 4.dp),
                )
                // The button is enabled only when not busy and the list is non-empty: with `busy`
                // false and 3 items it is enabled, and with `busy` true or 0 items it is disabled.
                // The click handler is built again on each recomposition from the current values,
                // and the label lambda is called with the row's scope.
                Button(
                    onClick = SaveEditorLayout(
                        ownerVm, context, wall, programId, canvasW, canvasH, items, editVideo, onDismiss,
                    ),
                    enabled = !busy.value && items.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                    shape = RoundedCornerShape(10.dp),
                ) { SaveLayoutButtonLabel(hasVideo, busy)(this) }
            }

            // ------- Canvas -------
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The object returned by `LayoutCanvas` is called with the `BoxWithConstraints`
                // scope, which carries this box's measured bounds.
                LayoutCanvas(
                    ratio, items, density, selectedTextId, thumbLoader,
                )(this)
            }

            // ------- Add palette -------
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // All three chips use `weight(1f)`, so each gets one third of the row width left
                // after the two 8dp gaps.
                AddChip(
                    "Photo",
                    Icons.Default.Image,
                    Modifier.weight(1f),
                    PickLayoutPhotos(photoPicker),
                )
                AddChip(
                    "Video",
                    Icons.Default.Videocam,
                    Modifier.weight(1f),
                    PickLayoutVideos(videoPicker),
                )
                // Unlike the photo and video handlers, the text handler is wrapped in `remember`.
                AddChip(
                    "Text",
                    Icons.Default.TextFields,
                    Modifier.weight(1f),
                    remember {
                        // With no keys, `remember` keeps the handler from the first composition,
                        // so `items`, `idSeq` and `selectedTextId` must stay the same objects for
                        // the life of this call site.
                        AddLayoutText(
                            items, idSeq, selectedTextId,
                        )
                    },
                )
            }

            // ------- Text style toolbar (when a text is selected) -------
            if (selected != null) {
                // The toolbar's visibility follows `selected` as passed to the constructor, not
                // the current value of `selectedTextId`.
                TextStyleToolbar(
                    selected,
                    remember {
                        // This handler is also remembered without keys, so it stays bound to the
                        // first `selectedTextId` and `items` it received.
                        UpdateSelectedText(selectedTextId, items)
                    },
                )
            }
        }
    }
}
