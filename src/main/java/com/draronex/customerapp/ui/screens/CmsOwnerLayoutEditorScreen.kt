/*
 * Provides a full-screen editor in which an owner arranges pictures, videos and text on a canvas
 * whose pixel size comes from the edited video's stored layout or from the wall's settings. Items
 * live in a snapshot state list, and their x, y, w and h are fractions of the canvas. placeNew
 * finds free spots for newly picked media, and resizeItem clamps drags to the canvas. A stored
 * layout is handed to ownerVm.loadLayoutForEdit once. The text toolbar changes the selected item
 * by passing transform lambdas to update, and updateItem or updateSelected apply them to the list.
 */
package com.draronex.customerapp.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.ImageLoader
import coil.decode.VideoFrameDecoder
import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.network.dto.CmsProgramVideo
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.viewmodels.CmsOwnerViewModel
import com.draronex.customerapp.utils.CmsLayoutCompositor
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The ten colours offered by SwatchRow for text and text-background colour, as lowercase hex
 * strings.
 */
private val PALETTE = listOf(
    "#ffffff", "#000000", "#ff3b30", "#ff9500", "#ffcc00",
    "#34c759", "#2196f3", "#5856d6", "#af52de", "#ff2d55"
)
/**
 * Font-family values written as a primary family followed by a generic fallback.
 */
internal val FONTS = listOf(
    "Arial, sans-serif",
    "Georgia, serif",
    "Times New Roman, serif",
    "Courier New, monospace",
    "Impact, sans-serif",
    "Verdana, sans-serif"
)

/**
 * Malformed or unknown colour strings make parseColor throw, so a bad stored colour is drawn as
 * white instead of failing composition.
 */
internal fun safeColor(hex: String): Color =
    try {
        Color(android.graphics.Color.parseColor(hex))
    } catch (_: Exception) {
        Color.White
    }
/**
 * Applies a drag of dxf, dyf (canvas fractions) to one corner: hasLeft or hasTop means the left or
 * top edge moves and the opposite edge stays fixed. Example: x=0.2, w=0.3, left handle dragged by
 * 0.28 gives x=0.48, w=0.02, below the 0.05 minimum, so x becomes 0.45 and w becomes 0.05, and the
 * right edge stays at 0.5.
 */
internal fun resizeItem(
    o: LayoutEditorItem,
    dxf: Float,
    dyf: Float,
    hasLeft: Boolean,
    hasTop: Boolean
): LayoutEditorItem {
    val min = 0.05f
    var x = o.x; var y = o.y; var w = o.w; var h = o.h
    if (hasLeft) {
        x += dxf; w -= dxf
    } else {
        w += dxf
    }
    if (hasTop) {
        y += dyf; h -= dyf
    } else {
        h += dyf
    }
    // When the minimum size is enforced on a moving left or top edge, that edge is set back from
    // the fixed edge so the fixed edge does not shift.
    if (w < min) {
        if (hasLeft) x = o.x + o.w - min
        w = min
    }
    if (h < min) {
        if (hasTop) y = o.y + o.h - min
        h = min
    }
    // An edge pushed past 0 gives up its overshoot from the size, e.g. x=-0.1, w=0.4 becomes x=0,
    // w=0.3, so the far edge stays put.
    if (x < 0f) {
        w += x; x = 0f
    }
    if (y < 0f) {
        h += y; y = 0f
    }
    // The right and bottom edges are trimmed to the canvas boundary rather than moving the item.
    if (x + w > 1f) w = 1f - x
    if (y + h > 1f) h = 1f - y
    // The final coercion bounds each value to the canvas range, with sizes kept between the
    // minimum and full size.
    return o.copy(
        x = x.coerceIn(0f, 1f), y = y.coerceIn(0f, 1f),
        w = w.coerceIn(min, 1f), h = h.coerceIn(min, 1f)
    )
}

/**
 * Reports whether the rectangle intersects any item other than id. Text items never count, so they
 * may sit over media. The 0.001 margin lets shared edges touch: an item spanning x 0 to 0.5 does
 * not block a new item at x=0.5.
 */
private fun overlaps(
    items: List<LayoutEditorItem>,
    id: Long,
    x: Float,
    y: Float,
    w: Float,
    h: Float
): Boolean = items.any {
    val eps = 0.001f
    it.id != id && it.type != "text" &&
        x < it.x + it.w - eps && x + w > it.x + eps &&
        y < it.y + it.h - eps && y + h > it.y + eps
}

/** Finds a free spot for a new item, shrinking it step by step until it fits without overlapping. */
private fun placeNew(items: List<LayoutEditorItem>, prefW: Float, prefH: Float): FloatArray {
    // Scans a 0.05 grid row by row at the full preferred size, and only after the whole canvas
    // fails does it try the next smaller scale.
    val step = 0.05f
    for (scale in listOf(1f, 0.8f, 0.6f, 0.45f, 0.33f)) {
        val w = prefW * scale
        val h = prefH * scale
        var y = 0f
        // The 1.0001 bound absorbs float drift from repeatedly adding 0.05, so the last row and
        // column, whose edge lands exactly on 1, are still tried.
        while (y + h <= 1.0001f) {
            var x = 0f
            while (x + w <= 1.0001f) {
                // The min clamps a slightly overshooting grid position back inside the canvas.
                val px = min(x, 1f - w)
                val py = min(y, 1f - h)
                // -1L excludes no item from the check; idGen starts at 0 and only counts up.
                if (!overlaps(items, -1L, px, py, w, h)) return floatArrayOf(px, py, w, h)
                x += step
            }
            y += step
        }
    }
    // If nothing fits even at a third of the preferred size, the item goes at the origin and may
    // overlap others.
    return floatArrayOf(0f, 0f, prefW * 0.33f, prefH * 0.33f) // last resort
}

/** One ImageLoader for the dialog that can also decode a video's first frame. */
@Composable
internal fun rememberVideoThumbLoader(): ImageLoader {
    val context = LocalContext.current
    // remember has no key, so the loader is built once and kept across recompositions of the
    // dialog.
    return remember {
        ImageLoader.Builder(context)
            .components { add(VideoFrameDecoder.Factory()) }
            .build()
    }
}

/** Full-screen dialog for composing pictures, videos and text on the wall's canvas. */
@Composable
fun CmsOwnerLayoutEditorDialog(
    wall: CmsOwnerWall,
    programId: String,
    editVideo: CmsProgramVideo?,    // non-null = edit this video's stored layout
    ownerVm: CmsOwnerViewModel,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val busy = ownerVm.layoutBusy.collectAsState()
    val thumbLoader = rememberVideoThumbLoader()
    // Canvas size comes from the edited video's stored layout, else from the wall's settings.
    val (canvasW, canvasH) = remember(wall.id, editVideo?.id) {
        // The stored layout size is used only when both dimensions are positive. Otherwise the
        // size is derived from the wall's resolution, its feet dimensions passed as strings, and
        // whether it is a standee. The result is recomputed only when the wall or edited video
        // changes.
        editVideo?.layout?.let { if (it.width > 0 && it.height > 0) it.width to it.height else null }
            ?: CmsLayoutCompositor.resolutionFor(
                wall.resolution, wall.widthFt?.toString(), wall.heightFt?.toString(),
                wall.displayKind == "standee"
            )
    }
    // Width over height; for example, 1920 by 1080 gives about 1.78.
    val canvasAR = canvasW.toFloat() / canvasH

    // Editor state: the items shown on the canvas, the next id to assign, the selected item's id,
    // and whether the initial layout load has been done.
    val items = remember { mutableStateListOf<LayoutEditorItem>() }
    val idGen = remember { mutableStateOf(0L) }
    val selectedId = remember { mutableStateOf<Long?>(null) }
    val initialized = remember { mutableStateOf(false) }

    // Load the edited video's layout once.
    LaunchedEffect(editVideo?.id) {
        // With no edited video, no stored layout, or loading already done, the effect only marks
        // the editor initialized. Otherwise it passes the spec to the view model along with an
        // ApplyLoadedLayout built on the list, the id counter and the flag.
        val spec = editVideo?.layout?.takeIf { !initialized.value } ?: run { initialized.value = true; return@LaunchedEffect }
        ownerVm.loadLayoutForEdit(
            context, spec,
            ApplyLoadedLayout(items, idGen, initialized)
        )
    }

    // Only a text item counts as selected here, so selecting a picture or video yields null.
    val selected = items.find { it.id == selectedId.value && it.isText }

    // Each picked uri is added before the next is placed, so later picks in one batch avoid the
    // earlier ones; each asks for 45% of the canvas in both directions.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        uris.forEach { uri ->
            val pl = placeNew(items, 0.45f, 0.45f)
            // Reading and then incrementing the counter gives each new item a unique id.
            val id = idGen.value; idGen.value = id + 1
            items.add(LayoutEditorItem(id, "image", pl[0], pl[1], pl[2], pl[3], uri))
        }
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        uris.forEach { uri ->
            val pl = placeNew(items, 0.45f, 0.45f)
            val id = idGen.value; idGen.value = id + 1
            items.add(LayoutEditorItem(id, "video", pl[0], pl[1], pl[2], pl[3], uri))
        }
    }

    val hasVideo = items.any { it.type == "video" }

    // Turning off the platform default width lets the Surface cover the whole screen instead of a
    // narrow dialog.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Color(0xFF0B1220)) {
            // LayoutEditorBody is constructed with all editor state and pickers and then invoked
            // to emit the content.
            LayoutEditorBody(
                selected, onDismiss, editVideo, items, ownerVm, context, wall, programId, canvasW, canvasH,
                busy, hasVideo, canvasAR, density, selectedId, thumbLoader,
                photoPicker, videoPicker, idGen
            )()
        }
    }
}

/**
 * Replaces the item by index, so the snapshot list registers a change; an unknown id does nothing.
 */
internal fun MutableList<LayoutEditorItem>.updateItem(id: Long, transform: (LayoutEditorItem) -> LayoutEditorItem) {
    val i = indexOfFirst { it.id == id }
    if (i >= 0) this[i] = transform(this[i])
}

/**
 * Removing the selected item also clears the selection, so no id is left pointing at a missing
 * item.
 */
internal fun MutableList<LayoutEditorItem>.removeItem(selectedId: MutableState<Long?>, id: Long) {
    removeAll { it.id == id }
    if (selectedId.value == id) selectedId.value = null
}

/**
 * Does nothing when no item is selected.
 */
internal fun MutableList<LayoutEditorItem>.updateSelected(selectedId: MutableState<Long?>, transform: (LayoutEditorItem) -> LayoutEditorItem) {
    selectedId.value?.let { updateItem(it, transform) }
}

/** Compact outlined button with an icon and a label. */
@Composable
internal fun AddChip(label: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color.White
        ),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.25f)),
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 10.dp)
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // No wrapping and one line keep a long label from making the compact button taller.
        Text(label, softWrap = false, maxLines = 1, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Each control hands update a transform derived from the current item, so the caller decides which
 * item is changed. The panel is capped at 320dp high and scrolls when its contents are taller.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun TextStyleToolbar(item: LayoutEditorItem, update: ((LayoutEditorItem) -> LayoutEditorItem) -> Unit) {
    Surface(Modifier.fillMaxWidth().heightIn(max = 320.dp), color = Color(0xFF111827)) {
        Column(
            Modifier
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OutlinedTextField(
                value = item.text, onValueChange = SetLayoutText(update),
                modifier = Modifier.fillMaxWidth(), label = { Text("Text") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = OrangePrimary,
                    unfocusedBorderColor = Color.White.copy(alpha = 0.3f)
                )
            )
            Text("Size ${(item.fontFrac * 100).roundToInt()}", style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.7f))
            // The slider works in percent, from 2 to 40, so fontFrac stays between 0.02 and 0.4; a
            // fontFrac of 0.125 shows as "Size 13".
            Slider(
                value = item.fontFrac * 100f, onValueChange = SetTextSize(update),
                valueRange = 2f..40f,
                colors = SliderDefaults.colors(thumbColor = OrangePrimary, activeTrackColor = OrangePrimary)
            )
            SwatchRow("Colour", item.color, SetTextColour(update))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Background", style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.weight(1f))
                Switch(
                    checked = item.bgOn, onCheckedChange = SetTextBackgroundOn(update),
                    colors = SwitchDefaults.colors(checkedTrackColor = OrangePrimary)
                )
            }
            // Background swatches appear only while the background switch is on.
            if (item.bgOn) SwatchRow("Bg colour", item.bg, SetTextBackgroundColour(update))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                StyleToggle("B", item.bold, ToggleTextBold(update))
                StyleToggle("I", item.italic, ToggleTextItalic(update))
                StyleToggle("U", item.underline, ToggleTextUnderline(update))
                StyleToggle("Hollow", item.hollow, ToggleTextHollow(update))
                StyleToggle("1 line", item.singleLine, ToggleTextSingleLine(update))
            }
            SegRow("Align", listOf("left" to "L", "center" to "C", "right" to "R"), item.align, SetTextAlign(update))
            SegRow("V-align", listOf("top" to "Top", "middle" to "Mid", "bottom" to "Bot"), item.valign, SetTextVerticalAlign(update))
            // The open state of the font menu is local to this toolbar and is not stored on the
            // item.
            val fontExpanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = fontExpanded.value,
                onExpandedChange = SetFontMenuExpanded(fontExpanded)
            ) {
                FontDropdown(item, fontExpanded, update)
            }
        }
    }
}

@Composable
private fun SwatchRow(label: String, current: String, onPick: (String) -> Unit) {
    Column {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.7f))
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            PALETTE.forEach { hex ->
                val sel = hex.equals(current, ignoreCase = true)
                Box(
                    modifier = Modifier
                        .size(28.dp).clip(CircleShape).background(safeColor(hex))
                        .border(if (sel) 3.dp else 1.dp, if (sel) OrangePrimary else Color.White.copy(alpha = 0.4f), CircleShape)
                        .clickable { onPick(hex) }
                )
            }
        }
    }
}

@Composable
private fun StyleToggle(label: String, on: Boolean, onClick: () -> Unit) {
    // The toggle's fill shows its state: orange when on, faint white when off.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (on) OrangePrimary else Color.White.copy(alpha = 0.08f)
    ) {
        Text(label, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
    }
}

@Composable
private fun SegRow(label: String, options: List<Pair<String, String>>, current: String, onPick: (String) -> Unit) {
    // Options pair a stored value with a short label; onPick receives the value, and a current
    // value matching no option leaves every segment unhighlighted.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.width(64.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            options.forEach { (value, lbl) ->
                val sel = value == current
                Surface(
                    modifier = Modifier.clickable { onPick(value) },
                    shape = RoundedCornerShape(8.dp),
                    color = if (sel) OrangePrimary else Color.White.copy(alpha = 0.08f)
                ) {
                    Text(lbl, color = Color.White, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
                }
            }
        }
    }
}
