/*
 * Shows the vendor plan for one order and board, driven entirely by the state of
 * VendorPlanUpdateViewModel. The screen asks the view model to load the plan, then picks one of
 * four views from its state: a spinner, an error with a retry button, an empty message, or a
 * scrolling list built from the plan's stages. Each stage card lists its activities, and each
 * activity row shows its name, an optional note, an effort estimate and a tinted status chip. Back
 * navigation and retry are passed down as function values, so the composables themselves hold no
 * loading logic.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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

import com.draronex.customerapp.network.dto.VendorPlanActivity
import com.draronex.customerapp.network.dto.VendorPlanStage
import com.draronex.customerapp.ui.theme.ErrorRed
import com.draronex.customerapp.ui.theme.LightBackground
import com.draronex.customerapp.ui.theme.LightOnBackground
import com.draronex.customerapp.ui.theme.LightOutline
import com.draronex.customerapp.ui.theme.LightSurface
import com.draronex.customerapp.ui.theme.NavyDark
import com.draronex.customerapp.ui.theme.OrangePrimary
import com.draronex.customerapp.ui.theme.SuccessGreen
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

import kotlin.collections.emptyList

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorPlanScreen(
    orderId: Int,
    boardId: String,
    onBack: () -> Unit,
    vm: VendorPlanUpdateViewModel
) {
    // Runs on first composition and again only when orderId or boardId changes, so recompositions
    // caused by view model state changes do not trigger repeated loads.
    LaunchedEffect(orderId, boardId) { vm.loadPlan(orderId, boardId) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Vendor Plan", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = vendorPlanNavigationIcon(onBack),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = NavyDark,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = LightBackground
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order decides precedence: while loading, the spinner hides any earlier error
            // or plan, and an error is shown even if a previous plan is still held.
            when {
                vm.isPlanLoading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = OrangePrimary
                )
                // A whitespace-only error string counts as no error, so the screen falls through
                // to the plan branches.
                vm.planError.isNotBlank() -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Text(vm.planError, style = MaterialTheme.typography.bodyMedium.copy(color = ErrorRed))
                        // Retry calls loadPlan with the same orderId and boardId that the
                        // LaunchedEffect used, so it repeats the initial request.
                        Button(
                            onClick = ReloadVendorPlan(vm, orderId, boardId),
                            colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary)
                        ) { Text("Retry") }
                    }
                }
                vm.plan == null -> {
                    Text(
                        "No plan available.",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodyMedium.copy(color = LightOnBackground.copy(alpha = 0.5f)),
                    )
                }
                else -> {
                    // The previous branch already ruled out a null plan. Reading it once into
                    // detail gives the list a single snapshot to work from.
                    val detail = vm.plan!!
                    val planData = detail.plan
                    // A missing plan body or missing stages becomes an empty list, so the list
                    // content always receives a non-null list.
                    val stages = planData?.stages ?: emptyList()
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        content = PlanListContent(stages, detail)
                    )
                }
            }
        }
    }
}

@Composable
internal fun PlanStageCard(stage: VendorPlanStage) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = LightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Blank stage names fall back to a generic label, so the card never shows an empty
            // title.
            Text(
                stage.name.ifBlank { "Stage" },
                style = MaterialTheme.typography.titleSmall.copy(
                    color = LightOnBackground,
                    fontWeight = FontWeight.Bold
                ),
            )
            Spacer(Modifier.height(8.dp))
            // Spacers and a divider go before every activity except the first, so they appear only
            // between activities; for example, three activities get two dividers.
            stage.activities.forEachIndexed { index, activity ->
                if (index > 0) {
                    Spacer(Modifier.height(8.dp))
                    Divider(color = LightOutline)
                    Spacer(Modifier.height(8.dp))
                }
                PlanActivityRow(activity)
            }
            // With no activities, the loop above draws nothing, and this line shows in its place.
            if (stage.activities.isEmpty()) {
                Text(
                    "No activities in this stage.",
                    style = MaterialTheme.typography.bodySmall.copy(color = LightOnBackground.copy(alpha = 0.5f))
                )
            }
        }
    }
}

@Composable
private fun PlanActivityRow(activity: VendorPlanActivity) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The weight lets the text column take all the width the status chip leaves free, so the
        // chip keeps its natural size at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                activity.activity.ifBlank { "Activity" },
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = LightOnBackground,
                    fontWeight = FontWeight.SemiBold
                ),
            )
            // The note and its spacer appear only when the note has visible text.
            if (activity.note.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    activity.note,
                    style = MaterialTheme.typography.bodySmall.copy(color = LightOnBackground.copy(alpha = 0.6f)),
                )
            }
            // The effort line is hidden when the estimate is null, zero or negative. Otherwise it
            // is shown with one decimal in the default locale, so 1.5 becomes "Est. 1.5h" and 2.0
            // becomes "Est. 2.0h".
            if (activity.effortHours != null && activity.effortHours > 0.0) {
                Spacer(Modifier.height(2.dp))
                Text(
                    "Est. ${String.format("%.1f", activity.effortHours)}h",
                    style = MaterialTheme.typography.labelSmall.copy(color = LightOnBackground.copy(alpha = 0.5f))
                )
            }
        }
        if (activity.activityStatus.isNotBlank()) {
            // Matching is case-insensitive: "Done" and "DONE" both map to green, "in progress" and
            // "start" share orange, and any other value gets a dimmed neutral color. The chip
            // still shows the status in its original casing.
            val statusColor = when (activity.activityStatus.lowercase()) {
                "done" -> SuccessGreen
                "in progress", "start" -> OrangePrimary
                "rework" -> ErrorRed
                else -> LightOnBackground.copy(alpha = 0.5f)
            }
            Box(
                modifier = Modifier
                    .background(statusColor.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
            ) {
                Text(
                    activity.activityStatus,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = statusColor,
                        fontWeight = FontWeight.Bold
                    ),
                )
            }
        }
    }
}

/**
 * Returns a composable lambda rather than drawing directly, so it can fill TopAppBar's
 * navigationIcon slot; the icon is auto-mirrored for right-to-left layouts.
 */
internal fun vendorPlanNavigationIcon(onBack: () -> Unit): @Composable () -> Unit = {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * Implements the () -> Unit function type and captures the view model and both ids, so it can be
 * passed wherever a click callback is expected. Each invocation starts a fresh loadPlan call.
 */
internal class ReloadVendorPlan(
    private val vm: VendorPlanUpdateViewModel,
    private val orderId: Int,
    private val boardId: String
) : () -> Unit {
    override fun invoke() = vm.loadPlan(orderId, boardId)
}
