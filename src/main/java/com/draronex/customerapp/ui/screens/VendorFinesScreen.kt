/*
 * Shows a vendor their fines: on entry, on refresh and on retry it asks the view model to load
 * fines, then reads the loading flag, error text and fine list from it while composing. One of
 * four states is drawn: a spinner, an error with a retry button, an empty message, or a list. The
 * list groups fines by order into cards, each headed by the order number, the first fine's
 * business name and the total of applied fines, followed by one row per fine. Each row turns
 * category and status codes into display text through the two lookup tables below, and shows the
 * raw code when no entry matches.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.network.dto.VendorFine
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightOutline
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.theme.successGreen
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

/**
 * Maps category codes to display labels and is internal, so the rest of the module can use it.
 * Codes missing from the map are shown as they are. A non-blank customCategory on a fine is always
 * shown instead, even when the code has an entry here, such as "custom".
 */
internal val FINE_CATEGORY_LABELS = mapOf(
    "late_delivery" to "Late delivery",
    "quality_issue" to "Quality issue",
    "missed_deadline" to "Missed deadline",
    "incomplete_work" to "Incomplete work",
    "communication_issue" to "Communication issue",
    "damaged_material" to "Damaged material",
    "custom" to "Custom",
)

/**
 * Maps status codes to a badge label and colour. Unknown statuses fall back to the raw code in
 * lightOnBackground. The keys "fine_applied" and "reason_approved" are also compared literally in
 * OrderFineGroupCard and FineEntryRow, so renaming one here means changing those checks too.
 */
private val FINE_STATUS_STYLES = mapOf(
    "pending" to FineStatusStyle("Awaiting your response", Color(0xFFB45309)),
    "fine_accepted" to FineStatusStyle("Accepted", Color(0xFF2563EB)),
    "rejected_by_vendor" to FineStatusStyle("Rejected — under review", Color(0xFFB45309)),
    "fine_applied" to FineStatusStyle("Applied", errorRed),
    "reason_approved" to FineStatusStyle("Waived", successGreen),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorFinesScreen(
    onBack: () -> Unit,
    vm: VendorOrdersViewModel,
) {
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition. Leaving the screen and coming back triggers a new load.
    LaunchedEffect(Unit) { vm.loadFines() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Fines", fontSize = 17.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = {
                    IconButton(onClick = { vm.loadFines() }) {
                        // Calls the same loader as the initial effect. Nothing here guards against
                        // repeated taps, so each tap requests a fresh load.
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
        containerColor = lightBackground,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The branch order sets priority. Loading hides everything else, and an error hides
            // the list. For example, with loading false, a non-blank error and three fines, only
            // the error and Retry are shown. The list appears only when the screen is not loading,
            // the error is blank and fines exist.
            when {
                vm.isFinesLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(androidx.compose.ui.Alignment.Center),
                        color = orangePrimary,
                    )
                }
                // isNotBlank treats an error made only of whitespace as no error, so the screen
                // falls through to the empty or list state.
                vm.finesError.isNotBlank() -> {
                    Column(
                        modifier = Modifier.align(androidx.compose.ui.Alignment.Center),
                        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            vm.finesError,
                            style = MaterialTheme.typography.bodyMedium.copy(color = errorRed),
                        )
                        // Retry reuses loadFines, so the branch shown next depends only on the
                        // flags the view model reports afterwards.
                        Button(
                            onClick = { vm.loadFines() },
                            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
                        ) { Text("Retry", color = Color.White) }
                    }
                }
                // Reached only when the screen is not loading and the error is blank, so an empty
                // list here means there are no fines to show, not a failed load.
                vm.fines.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .align(androidx.compose.ui.Alignment.Center)
                            .padding(32.dp),
                        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            "No fines raised",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = lightOnBackground,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                        Text(
                            "If ops raises a fine against one of your orders, it'll show up here.",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = lightOnBackground.copy(alpha = 0.5f),
                            ),
                        )
                    }
                }
                else -> {
                    // groupBy keeps the order in which each orderId first appears and keeps the
                    // original order inside each group. For example, orderIds [7, 3, 7] give [(7,
                    // [first, third]), (3, [second])]. toList turns the map into pairs for
                    // items().
                    val groups = vm.fines.groupBy { it.orderId }.toList()
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // orderId is unique across groups after groupBy, which meets LazyColumn's
                        // need for distinct keys and keeps each card's state tied to its order
                        // when the list changes.
                        items(groups, key = { it.first }) { (orderId, fines) ->
                            OrderFineGroupCard(orderId = orderId, fines = fines)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun OrderFineGroupCard(orderId: Int, fines: List<VendorFine>) {
    // The name comes from the first fine only. If it is null, it becomes empty, and the header
    // then leaves out the separator and name.
    val businessName = fines.firstOrNull()?.businessName.orEmpty()
    // Only fines with status "fine_applied" count. For example, 500 applied plus 200 pending gives
    // 500. Accepted, pending or waived amounts are not included.
    val applied = fines.filter { it.status == "fine_applied" }.sumOf { it.amount }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = lightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The header reads "Order #42" when there is no name, or "Order #42 · " followed
                // by the name when one is set.
                Text(
                    "Order #$orderId${if (businessName.isNotBlank()) " · $businessName" else ""}",
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = lightOnBackground,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // Hidden when nothing is applied, such as when every fine in the group is still
                // pending or waived.
                if (applied > 0) {
                    Text(
                        "₹${formatIndianAmount(applied)} applied",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = errorRed,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            Divider(color = lightOutline)
            Spacer(Modifier.height(8.dp))

            // Separators go only between entries, because the header divider above already sits
            // before the first entry.
            fines.forEachIndexed { index, fine ->
                if (index > 0) {
                    Spacer(Modifier.height(10.dp))
                    Divider(color = lightOutline.copy(alpha = 0.5f))
                    Spacer(Modifier.height(10.dp))
                }
                FineEntryRow(fine)
            }
        }
    }
}

@Composable
private fun FineEntryRow(fine: VendorFine) {
    // An unknown status still gets a badge, showing its raw code in the default text colour.
    val style = FINE_STATUS_STYLES[fine.status] ?: FineStatusStyle(fine.status, lightOnBackground)

    Column(modifier = Modifier.fillMaxWidth()) {
        // Category + amount
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The text is chosen in this order: a non-blank customCategory, then the mapped label,
            // then the raw category code. For example, category "late_delivery" with a blank
            // customCategory shows "Late delivery".
            Text(
                (fine.customCategory?.takeIf { it.isNotBlank() }
                    ?: FINE_CATEGORY_LABELS[fine.category] ?: fine.category),
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = lightOnBackground,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Text(
                "₹${formatIndianAmount(fine.amount)}",
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = lightOnBackground,
                    fontWeight = FontWeight.Bold,
                ),
            )
        }

        Spacer(Modifier.height(4.dp))

        // Status badge
        Row(
            modifier = Modifier
                .background(
                    color = style.color.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(999.dp),
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
        ) {
            // The badge background is the status colour at 12% alpha behind the same colour at
            // full strength. The 999dp corner radius makes the badge a pill at any height.
            Text(
                style.label,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = style.color,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }

        Spacer(Modifier.height(6.dp))

        Text(
            fine.reason,
            style = MaterialTheme.typography.bodySmall.copy(
                color = lightOnBackground.copy(alpha = 0.7f),
            ),
        )

        // The spacer and row are added only when evidence exists, so fines without evidence take
        // no extra height.
        if (fine.evidenceUrls.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(fine.evidenceUrls) { url ->
                    FineEvidenceItem(url)
                }
            }
        }

        // Vendor's own rejection reason — visible if they already rejected.
        val rejectReason = fine.vendorRejectReason
        // This does not check the status, so the vendor's reason stays visible after ops applies
        // or waives the fine.
        if (!rejectReason.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Your rejection reason",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = lightOnBackground.copy(alpha = 0.5f),
                ),
            )
            Text(
                rejectReason,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = lightOnBackground.copy(alpha = 0.7f),
                ),
            )
        }

        // Copying the property into a local val lets the isNullOrBlank check smart-cast it to a
        // non-null String for the Text below.
        val executiveNote = fine.executiveNote
        // A note is shown only for the two settled statuses. For any other status, an executive
        // note is not shown even if present. The label says which way the fine was settled.
        if (fine.status == "fine_applied" || fine.status == "reason_approved") {
            if (!executiveNote.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    if (fine.status == "reason_approved") "Ops note (waived)" else "Ops note (applied)",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = lightOnBackground.copy(alpha = 0.5f),
                    ),
                )
                Text(
                    executiveNote,
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = lightOnBackground.copy(alpha = 0.7f),
                    ),
                )
            }
        }

        val createdAt = fine.createdAt
        // Rows without a creation time show no "Raised" line instead of an empty one. Formatting
        // is left to formatDateTime.
        if (!createdAt.isNullOrBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                "Raised ${formatDateTime(createdAt)}",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = lightOnBackground.copy(alpha = 0.45f),
                ),
            )
        }
    }
}
