/*
 * Shows a vendor's released payments from VendorOrdersViewModel as one card per order, or a
 * spinner, an error with retry, or an empty message in their place. VendorPaymentsScreen calls
 * loadPayments on entry and from the refresh and retry actions, then groups vm.payments by orderId
 * and hands the groups to a lazy list. The only state local to the screen is previewImageUrl: an
 * image tap inside a card can write a URL into it, and while it holds a URL a full-width dialog
 * covers the screen. The helper functions and objects below build the lambdas that the Scaffold,
 * LazyColumn and LazyRow take, and adapt per-group or per-URL functions to the index-based
 * callbacks those lists use.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

import com.draronex.customerapp.network.dto.VendorPayment
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightOutline
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

/**
 * Vendor-side payment ledger: releases grouped by order. Each group
 * shows the awarded bid amount plus the sum of all releases so far.
 * Per-payment lines show the amount, the timestamp, the note (if any)
 * and any attached images.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorPaymentsScreen(
    onBack: () -> Unit,
    vm: VendorOrdersViewModel
) {
    // Keyed on Unit, so loading starts once when the screen enters composition, not on every
    // recomposition; leaving and returning starts it again.
    LaunchedEffect(Unit) { vm.loadPayments() }

    // URL of the tapped image; non-null opens the preview dialog.
    val previewImageUrl = remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Your payments", style = MaterialTheme.typography.titleSmall) },
                navigationIcon = vendorPaymentsNavigationIcon(onBack),
                actions = vendorPaymentsRefreshAction(vm),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = NavyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = LightBackground
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branches are checked in order, so a load in progress hides any error or list, and a
            // non-blank error wins over an empty or filled list; a blank paymentsError counts as
            // no error.
            when {
                vm.isPaymentsLoading -> CircularProgressIndicator(
                    color = OrangePrimary,
                    modifier = Modifier.align(Alignment.Center)
                )
                vm.paymentsError.isNotBlank() -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        vm.paymentsError,
                        style = MaterialTheme.typography.bodyMedium.copy(color = ErrorRed)
                    )
                    Button(
                        onClick = retryVendorPayments(vm),
                        colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary)
                    ) { Text("Retry") }
                }
                // Reached only when no load is running and paymentsError is blank.
                vm.payments.isEmpty() -> Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        "No payments yet",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = LightOnBackground, fontWeight = FontWeight.SemiBold
                        )
                    )
                    Text(
                        "Once ops releases a payment for an order you won, it shows up here.",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = LightOnBackground.copy(alpha = 0.5f)
                        )
                    )
                }
                else -> {
                    // Group payments by order so each order's releases
                    // share a single card.
                    val groups = vm.payments
                        .groupBy { it.orderId }
                        .toList()
                    // groupBy keeps orders in the order of their first payment and keeps each
                    // order's payments in list order; for orderIds [7, 3, 7] the groups are (7,
                    // [first, third]) then (3, [second]). Each orderId appears once, so it can
                    // serve as a unique item key.
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        content = PaymentGroupsListContent(groups, previewImageUrl)
                    )
                }
            }
            // Placed after the when inside the Box so the dialog sits above whichever branch is
            // shown. The dismiss callback is remembered, so the same instance is reused across
            // recompositions.
            previewImageUrl.value?.let { url ->
                Dialog(
                    onDismissRequest = remember { ClosePaymentPhotoPreview(previewImageUrl) },
                    properties = DialogProperties(usePlatformDefaultWidth = false),
                    content = { PaymentPhotoPreview(previewImageUrl, url)() }
                )
            }
        }
    }
}

/**
 * Renders one order's summary and its releases; the payments are expected to share orderId, as the
 * grouping provides. With an empty list the bid is formatted from 0.0, the name is dropped and no
 * rows follow.
 */
@Composable
internal fun OrderPaymentGroupCard(
    orderId: Int,
    payments: List<VendorPayment>,
    onImageClick: (String) -> Unit
) {
    // Awarded bid amount is taken from the first row; the released
    // total is the sum of all rows.
    val bidAmount = payments.firstOrNull()?.awardedBidAmount ?: 0.0
    // Sums every release in the group: releases of 5000.0 and 2500.5 give 7500.5. Unlike the bid
    // and name, this does not depend on which row comes first.
    val releasedSum = payments.sumOf { it.amount }
    val businessName = payments.firstOrNull()?.businessName ?: ""

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = LightSurface),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // With orderId 12 and a non-blank name N the title reads "Order #12 · N"; a blank name
            // leaves only "Order #12".
            Text(
                "Order #$orderId" +
                    (if (businessName.isNotBlank()) " · $businessName" else ""),
                style = MaterialTheme.typography.titleSmall.copy(
                    color = LightOnBackground, fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(8.dp))

            // Two-column summary: bid amount and amount released so far.
            Row(modifier = Modifier.fillMaxWidth()) {
                // Both columns take weight 1f, so they split the row width evenly whatever the
                // length of the amounts.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Bid Amount",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LightOnBackground.copy(alpha = 0.5f)
                        )
                    )
                    Text(
                        "₹${formatIndianAmount(bidAmount)}",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = LightOnBackground,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Released",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = LightOnBackground.copy(alpha = 0.5f)
                        )
                    )
                    Text(
                        "₹${formatIndianAmount(releasedSum)}",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = SuccessGreen, fontWeight = FontWeight.Bold
                        )
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            Divider(color = LightOutline)
            Spacer(Modifier.height(8.dp))

            // Each individual release inside this order.
            payments.forEachIndexed { index, payment ->
                if (index > 0) Spacer(Modifier.height(8.dp))
                // The spacer above is skipped for index 0, so spacing falls only between rows and
                // not before the first one.
                PaymentEntryRow(payment, onImageClick)
            }
        }
    }
}

/**
 * Lays out one release: amount and optional timestamp on one row, then an optional note, then an
 * optional horizontal strip of thumbnails; each thumbnail tap forwards its URL to onImageClick.
 */
@Composable
private fun PaymentEntryRow(
    payment: VendorPayment,
    onImageClick: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "₹${formatIndianAmount(payment.amount)}",
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = LightOnBackground, fontWeight = FontWeight.SemiBold
                )
            )
            // isNullOrBlank lets only a non-null, non-blank releasedAt reach formatDateTime;
            // otherwise the row shows the amount alone.
            if (!payment.releasedAt.isNullOrBlank()) {
                Text(
                    formatDateTime(payment.releasedAt),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = LightOnBackground.copy(alpha = 0.5f)
                    )
                )
            }
        }
        // note is read without a null check, so it is a non-null string; a blank note adds no
        // line.
        if (payment.note.isNotBlank()) {
            Text(
                payment.note,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = LightOnBackground.copy(alpha = 0.6f)
                )
            )
        }
        // The strip and its 6dp spacer are both skipped when there are no images, so rows without
        // photos keep their compact height.
        if (payment.imageUrls.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val imageUrls = payment.imageUrls
                // With key null, items are keyed by position, and every content type is null, so
                // all thumbnails share one type. count limits the indexes passed to both adapters,
                // which keeps imageUrls[index] in range.
                items(
                    count = imageUrls.size,
                    key = null,
                    contentType = paymentPhotoContentTypeAt(
                        NoPaymentPhotoContentType,
                        imageUrls
                    ),
                    itemContent = paymentPhotoItem(
                        imageUrls,
                        onImageClick
                    )
                )
            }
        }
    }
}

/**
 * Returns the lambda that TopAppBar's navigationIcon slot takes; the back tap goes straight to
 * onBack.
 */
internal fun vendorPaymentsNavigationIcon(onBack: () -> Unit): @Composable () -> Unit = {
    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
}

/**
 * Has a RowScope receiver to fit TopAppBar's actions slot; tapping refresh calls loadPayments, the
 * same call made on entry.
 */
internal fun vendorPaymentsRefreshAction(vm: VendorOrdersViewModel): @Composable RowScope.() -> Unit = {
    IconButton(onClick = { vm.loadPayments() }) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh") }
}

/**
 * Retry uses the same loadPayments as entry and refresh.
 */
internal fun retryVendorPayments(vm: VendorOrdersViewModel): () -> Unit = { vm.loadPayments() }

/**
 * Keys a group by its orderId; groupBy yields distinct orderIds, so the keys stay unique, as lazy
 * lists require, and an Int can be saved in a Bundle.
 */
internal object PaymentGroupKey : (Pair<Int, List<VendorPayment>>) -> Any {
    override fun invoke(group: Pair<Int, List<VendorPayment>>): Any = group.first
}

/**
 * Returns null for every group, so all group cards report one content type.
 */
internal object NoPaymentGroupContentType : (Pair<Int, List<VendorPayment>>) -> Any? {
    override fun invoke(group: Pair<Int, List<VendorPayment>>): Any? = null
}

/**
 * Adapts a per-group function to the index-based form that lazy list callbacks use: index 2 reads
 * groups[2] and passes it to key. The index must lie in 0 until groups.size.
 */
internal fun paymentGroupKeyAt(
    key: (Pair<Int, List<VendorPayment>>) -> Any,
    groups: List<Pair<Int, List<VendorPayment>>>
): (Int) -> Any = { key(groups[it]) }

/**
 * The same index adaptation as paymentGroupKeyAt, applied to content types.
 */
internal fun paymentGroupContentTypeAt(
    contentType: (Pair<Int, List<VendorPayment>>) -> Any?,
    groups: List<Pair<Int, List<VendorPayment>>>
): (Int) -> Any? = { contentType(groups[it]) }

/**
 * Builds each card from groups[index], splitting the Pair into orderId and payments. An image tap
 * writes the URL into previewImageUrl; given the screen's state, a non-null value there shows the
 * preview dialog.
 */
internal fun paymentGroupItem(
    groups: List<Pair<Int, List<VendorPayment>>>,
    previewImageUrl: MutableState<String?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (orderId, payments) = groups[index]
    OrderPaymentGroupCard(orderId, payments, onImageClick = { previewImageUrl.value = it })
}

/**
 * The per-URL counterpart of NoPaymentGroupContentType: every thumbnail gets null as its content
 * type.
 */
internal object NoPaymentPhotoContentType : (String) -> Any? {
    override fun invoke(url: String): Any? = null
}

/**
 * Maps an index to its URL before calling contentType, for the LazyRow in PaymentEntryRow.
 */
internal fun paymentPhotoContentTypeAt(
    contentType: (String) -> Any?,
    urls: List<String>
): (Int) -> Any? = { contentType(urls[it]) }

/**
 * Draws the thumbnail at index as a 64dp square, cropped to fill and clipped to 8dp corners; clip
 * comes before clickable, so the touch ripple stays inside the rounded shape. The tap passes
 * urls[index], the same URL the image loaded.
 */
internal fun paymentPhotoItem(
    urls: List<String>,
    onImageClick: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    AsyncImage(
        model = urls[index],
        contentDescription = "Payment photo",
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .size(64.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable { onImageClick(urls[index]) }
    )
}
