/*
 * Loads the customer's orders once when the screen enters composition and shows each one as a
 * card. A card shows the order's stage, its progress, its non-zero money figures, each board, and
 * the progress photos grouped by board and stage. Tapping a photo stores which board and stage it
 * belongs to. A full-screen dialog then rebuilds that same photo group and lets the user swipe
 * through it, with pinch-zoom on each image. While an image is zoomed, pager swiping is turned off
 * so pan gestures reach the image.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.OpsOrder
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangeLight
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.utils.toUserMessage

/**
 * A single screen-level state holds loading, error and the list. The when block below checks them
 * in that order, so a failed load never shows "No orders yet".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersScreen(onBack: () -> Unit) {
    var orders by remember { mutableStateOf<List<OpsOrder>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the request runs only once per entry into composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.api.getCustomerOrders()
            val body = resp.body()
            // All three conditions must hold to accept the list. A non-2xx response, a missing
            // body or ok == false all end in the same generic message.
            if (resp.isSuccessful && body != null && body.ok) orders = body.orders
            else error = "Could not load your orders."
        } catch (e: Exception) {
            // Any exception, for example a network failure, is turned into user-facing text by
            // toUserMessage instead of crashing the effect.
            error = e.toUserMessage()
        }
        // This runs after both the success path and the catch path, so the spinner always stops.
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Orders", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = navyDark) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = lightSurface)
            )
        },
        containerColor = lightBackground
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The branches are checked top to bottom: spinner, then error, then empty text, then
            // the list. A successful load with zero orders therefore reaches the "No orders yet"
            // text.
            when {
                isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = orangePrimary)
                error != null -> Text(error.orEmpty(), Modifier.align(Alignment.Center).padding(24.dp), color = errorRed)
                orders.isEmpty() -> Text("No orders yet", Modifier.align(Alignment.Center), color = Color(0xFF6B7280))
                else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(orders) { OrderCard(it) }
                }
            }
        }
    }
}

// Photos of one board (boardIndex -1: updates that name no board of the order), grouped by stage.
private fun boardPhotoGroups(order: OpsOrder, boardIndex: Int): List<BoardPhotoGroup> {
    // For boardIndex -1, getOrNull returns null and boardId is not used; that case instead keeps
    // updates whose board matches none of the order's boards. Updates without images are always
    // dropped. groupBy keeps first-appearance order. For example, updates (Print, 2 images), (no
    // stage, 1 image), (Print, 1 image) give [Print with 3 URLs, Progress with 1 URL].
    val boardId = order.boards.getOrNull(boardIndex)?.boardId
    return order.updates
        .filter { u -> u.imageUrls.isNotEmpty() && if (boardIndex < 0) order.boards.none { it.boardId == u.boardId } else u.boardId == boardId }
        .groupBy { it.stageName ?: "Progress" }
        .map { (label, updates) -> BoardPhotoGroup(label, updates.flatMap { it.imageUrls }) }
}

@Composable
private fun OrderCard(order: OpsOrder) {
    // Holds which photo group the dialog shows. null means the dialog is closed.
    var target by remember { mutableStateOf<GalleryTarget?>(null) }
    Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = lightSurface)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Order #${order.orderId}", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                Text(
                    order.stage,
                    Modifier.clip(RoundedCornerShape(20.dp)).background(orangeLight).padding(horizontal = 10.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.labelMedium.copy(color = orangePrimary, fontWeight = FontWeight.Bold)
                )
            }
            if (order.requirement.isNotBlank()) Text(order.requirement, style = MaterialTheme.typography.bodySmall)
            // completionPct is on a 0–100 scale, so 40 becomes a progress of 0.4.
            LinearProgressIndicator(progress = { order.completionPct / 100f }, Modifier.fillMaxWidth(), color = orangePrimary)
            Text("${order.completionPct}% done · ${formatDate(order.createdAt)}", style = MaterialTheme.typography.labelSmall.copy(color = Color(0xFF6B7280)))
            // Only positive amounts are listed, formatted with grouping and no decimals. For
            // example, quoted 125000.0 and paid 0.0 give "Quoted ₹125,000". If every amount is 0
            // the line is empty.
            Text(
                listOf("Quoted" to order.quotedAmount, "Total" to order.totalValue, "Advance" to order.advanceMoney, "Paid" to order.paidAmount)
                    .filter { it.second > 0 }.joinToString(" · ") { "${it.first} ₹${"%,.0f".format(it.second)}" },
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
            )
            (order.boards.indices + -1).forEach { i ->
                order.boards.getOrNull(i)?.let { b ->
                    Text("Board ${i + 1}: ${b.boardType} · ${b.size} · ₹${"%,.0f".format(b.amount)}",
                        style = MaterialTheme.typography.bodyMedium.copy(color = navyDark, fontWeight = FontWeight.SemiBold))
                }
                // The indices are each board in order, then -1 last. getOrNull(-1) is null, so -1
                // prints no board header and shows only the photos of updates that name no board
                // of this order.
                boardPhotoGroups(order, i).forEach { group ->
                    Text(group.stageLabel, style = MaterialTheme.typography.labelMedium.copy(color = Color(0xFF6B7280)))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(group.images) { url ->
                            AsyncImage(
                                model = url,
                                contentDescription = group.stageLabel,
                                modifier = Modifier.size(72.dp).clip(RoundedCornerShape(8.dp))
                                    .clickable { target = GalleryTarget(i, group.stageLabel) },
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            }
        }
    }
    // The dialog rebuilds its images from the board index and stage label saved on tap, using the
    // same grouping as the thumbnails, so the pages match the row that was tapped.
    target?.let { t ->
        val images = boardPhotoGroups(order, t.boardIndex).firstOrNull { it.stageLabel == t.stageLabel }?.images.orEmpty()
        Dialog(onDismissRequest = { target = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Created inside the dialog content, so each opening of the dialog starts unzoomed.
            var zoomed by remember { mutableStateOf(false) }
            val pagerState = rememberPagerState { images.size }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // Swiping is turned off while any page reports zoomed through its callback, so a
                // drag pans the zoomed image instead of changing pages.
                HorizontalPager(pagerState, Modifier.fillMaxSize(), userScrollEnabled = !zoomed) { page ->
                    ZoomableAsyncImage(images[page], { zoomed = it }, Modifier.fillMaxSize())
                }
                IconButton(onClick = { target = null }, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                    Icon(Icons.Default.Close, "Close", tint = Color.White)
                }
                // Shows a 1-based position, for example "Print · 2 / 3" on the second of three
                // images.
                Text(
                    "${t.stageLabel} · ${pagerState.currentPage + 1} / ${images.size}",
                    Modifier.align(Alignment.BottomCenter).padding(16.dp),
                    color = Color.White
                )
            }
        }
    }
}

/**
 * Displays one image that can be pinch-zoomed and panned. The gesture handler writes scale and
 * offset into remembered state, and the graphicsLayer applies them when drawing.
 */
@Composable
internal fun ZoomableAsyncImage(model: String, onZoomedChanged: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    // The state holders themselves, not their values, are passed to PinchZoomPanGesture. The
    // gesture loop, started once under the Unit key, therefore always reads and writes the current
    // values.
    val scale = remember { mutableFloatStateOf(1f) }
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // onSizeChanged records the laid-out size for the gesture handler; it must come before
    // pointerInput and graphicsLayer in the chain so it measures the unscaled box.
    AsyncImage(
        model = model,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = modifier
            .onSizeChanged { containerSize.value = it }
            .pointerInput(Unit) { awaitEachGesture(PinchZoomPanGesture(onZoomedChanged, scale, containerSize, offset)) }
            .graphicsLayer {
                // Because the state is read inside the graphicsLayer block, zoom and pan changes
                // update only the layer, without recomposing the image.
                scaleX = scale.floatValue
                scaleY = scale.floatValue
                translationX = offset.value.x
                translationY = offset.value.y
            }
    )
}
