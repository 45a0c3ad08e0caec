package com.draronex.customerapp.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.draronex.customerapp.network.dto.CmsLocation
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * Live OpenStreetMap (osmdroid) view for the CMS Wall "Map view".
 *
 * - Uses the built-in OpenStreetMap (MAPNIK) tile source. The osmdroid
 *   user-agent is set from the package name.
 * - Renders a pin-style marker for every location that has coordinates.
 *   Selected locations get a larger, darker pin so they stand out against the
 *   unselected ones.
 * - Tapping a marker toggles its selection.
 * - When the map has no centre yet, centres on the first located marker;
 *   falls back to a wide India view when there are no coordinates.
 */
@Composable
fun CmsWallMap(
    locations: List<CmsLocation>,
    selectedIds: Set<String>,
    onToggle: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // Load osmdroid's configuration from its shared prefs and set its user-agent.
    Configuration.getInstance().load(
        context,
        context.getSharedPreferences("osmdroid", Context.MODE_PRIVATE),
    )
    // This is set before rememberMapView creates the view below, because OpenStreetMap tile
    // servers expect an identifying user-agent.
    Configuration.getInstance().userAgentValue = context.packageName

    // A location missing either coordinate gets no marker and cannot be toggled from the map.
    val withCoords = locations.filter { it.lat != null && it.lng != null }
    val mapView = rememberMapView()

    Box(modifier.fillMaxSize()) {
        AndroidView(
            factory = { mapView },
            modifier = Modifier.fillMaxSize(),
            update = { map ->
                map.setTileSource(TileSourceFactory.MAPNIK)
                map.setMultiTouchControls(true)
                map.overlays.clear()

                withCoords.forEach { loc ->
                    val isSelected = loc.id in selectedIds
                    // Overlays are rebuilt from scratch on each update, so every pin bitmap is
                    // redrawn whenever selectedIds or locations change.
                    val marker = Marker(map).apply {
                        // The !! cannot throw here because withCoords keeps only entries with both
                        // lat and lng.
                        position = GeoPoint(loc.lat!!, loc.lng!!)
                        // Anchoring at the bottom centre puts the pin's tip, not its middle, on
                        // the coordinate.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        title = loc.name
                        // When both locality and city are null, the snippet is an empty string.
                        snippet = listOfNotNull(loc.locality, loc.city).joinToString(", ")
                        icon = pinDrawable(
                            context = context,
                            color = if (isSelected) PIN_RED_DARK else PIN_RED,
                            selected = isSelected,
                        )
                        setOnMarkerClickListener { _, _ ->
                            onToggle(loc.id)
                            // Returning true marks the tap as handled, so it is not passed on to
                            // other overlays.
                            true
                        }
                    }
                    map.overlays.add(marker)
                }

                // Centre / zoom only once: on the first marker, otherwise a wide India view.
                if (map.mapCenter.latitude == 0.0 && map.mapCenter.longitude == 0.0) {
                    // The map centre stays (0,0) until something sets it, and update runs on every
                    // recomposition, so without this check each selection toggle would snap the
                    // view back and undo the user's panning and zooming.
                    if (withCoords.isNotEmpty()) {
                        map.controller.setZoom(11.0)
                        val first = withCoords.first()
                        map.controller.setCenter(GeoPoint(first.lat!!, first.lng!!))
                    } else {
                        map.controller.setZoom(4.5)
                        map.controller.setCenter(GeoPoint(22.9734, 78.6569)) // India
                    }
                }
                map.invalidate()
            },
        )
    }
}

// Red pin colours.
private const val PIN_RED = 0xFFE80000.toInt()
private const val PIN_RED_DARK = 0xFF7A0000.toInt()

/**
 * Builds a teardrop "map pin" marker drawable in the given colour with a white
 * outline and centre dot. Selected pins are drawn larger.
 */
private fun pinDrawable(context: Context, color: Int, selected: Boolean): Drawable {
    val scale = if (selected) 1.25f else 1f
    val w = (56 * scale).toInt()
    // Unselected pins are 56x76 px, and selected ones are 70x95.
    val h = (76 * scale).toInt()
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val cx = w / 2f
    // Teardrop: a circle on top narrowing to a point at the bottom.
    val radius = w * 0.38f
    // For w=56, radius=21.28, cy=24.64 and tailY=73.76.
    val cy = radius + (w * 0.06f)
    val tailY = h - (w * 0.04f)

    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; style = Paint.Style.FILL }
    val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = w * 0.06f
    }

    val path = Path().apply {
        addCircle(cx, cy, radius, Path.Direction.CW)
        // join circle to the point
        moveTo(cx - radius * 0.72f, cy + radius * 0.62f)
        // The triangle's base corners sit about 0.95 radius from the centre, just inside the
        // circle, so the fill has no gap at the join.
        lineTo(cx, tailY)
        lineTo(cx + radius * 0.72f, cy + radius * 0.62f)
        close()
    }
    canvas.drawPath(path, fill)
    // Only the circle is outlined, and the tail has no stroke.
    canvas.drawCircle(cx, cy, radius, stroke)

    // inner white dot
    val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE; style = Paint.Style.FILL }
    canvas.drawCircle(cx, cy, radius * 0.42f, dot)

    return BitmapDrawable(context.resources, bmp)
}

@Composable
private fun rememberMapView(): MapView {
    val context = LocalContext.current
    val mapView = remember { MapView(context).apply {
        setTileSource(TileSourceFactory.MAPNIK)
        setMultiTouchControls(true)
    } }
    // Keyed on Unit, so the view resumes once on entering composition and pauses and detaches when
    // leaving it.
    DisposableEffect(Unit) {
        mapView.onResume()
        onDispose {
            mapView.onPause()
            mapView.onDetach()
        }
    }
    return mapView
}
