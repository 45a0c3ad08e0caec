/*
 * Renders an editor where a vendor chooses which stages and activities of a plan apply to one
 * board of an order, then saves it as a draft or submits it for review. On entry it asks the view
 * model to load the saved plan, the plan templates and the board's category. Once all three loads
 * have finished, it builds a list of editable stage states once, merging the templates with any
 * saved plan. Stage cards change those state objects in place. The action buttons pass the same
 * list to the save and submit helpers, which turn user choices into the click handlers. Editing
 * controls appear only while the plan status is blank, draft or needs_changes.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.draronex.customerapp.network.dto.VendorPlanStage
import com.draronex.customerapp.network.dto.VendorPlanStageCategoryLink
import com.draronex.customerapp.network.dto.VendorPlanStageInput
import com.draronex.customerapp.network.dto.VendorPlanTemplateItem
import com.draronex.customerapp.network.dto.VendorPlanActivityInput
import com.draronex.customerapp.ui.theme.errorRed
import com.draronex.customerapp.ui.theme.lightBackground
import com.draronex.customerapp.ui.theme.lightOnBackground
import com.draronex.customerapp.ui.theme.lightOutline
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

// ──────────────────────────────────────────────────────────────────────────────
// VendorPlanEditScreen
// ──────────────────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorPlanEditScreen(
    orderId: Int,
    boardId: String,
    onBack: () -> Unit,
    vm: VendorPlanUpdateViewModel
) {
    // Turns a board id with a zero-based numeric suffix into a one-based label, so "board_0"
    // becomes "Board 1" and "board_3" becomes "Board 4". Any id whose suffix is not an integer,
    // such as "board_x", is shown unchanged.
    val boardLabel = remember(boardId) {
        val boardIndex = boardId.removePrefix("board_").toIntOrNull()
        if (boardIndex != null) "Board ${boardIndex + 1}" else boardId
    }

    // Runs again whenever the order or board changes. It clears any earlier save error so that a
    // message from a previous attempt is not shown against the freshly loaded plan.
    LaunchedEffect(orderId, boardId) {
        vm.loadPlan(orderId, boardId)
        vm.resetSavePlanError()
        vm.loadPlanTemplates()
        vm.resolveBoardCategory(orderId, boardId)
    }

    // Initialize stage state only when the plan data has actually arrived.
    val stages = remember { mutableStateListOf<EditStageState>() }
    // Guards the build below so the stage list is made only once per composition of this screen.
    // Without it, a later reload that toggles a loading flag would rebuild the list and discard
    // the user's unsaved ticks and custom stages.
    var initialized by remember { mutableStateOf(false) }
    // Keyed on all three loading flags, so the check runs again each time any of them flips. The
    // stages are built only after plan, template and board-category loading have all finished and
    // at least one template exists. If the template list is empty, nothing is built and the screen
    // stays uninitialized.
    LaunchedEffect(vm.isPlanLoading, vm.isTemplateLoading, vm.isBoardCategoryLoading) {
        if (!initialized && !vm.isPlanLoading && !vm.isTemplateLoading && !vm.isBoardCategoryLoading && vm.planTemplates.isNotEmpty()) {
            stages.clear()
            stages.addAll(
                buildInitialStages(
                    vm.planTemplates,
                    vm.plan?.plan?.stages ?: emptyList(),
                    vm.stageCategories,
                    vm.boardCategoryName
                )
            )
            // Set only after the list is filled, so the spinner condition below and this effect
            // both see a finished list.
            initialized = true
        }
    }

    // "Add new stage" UI state
    var showAddStage by remember { mutableStateOf(false) }
    // Holds the text typed into the custom-stage field. It is cleared on Add and on Cancel, so
    // reopening the form always starts empty.
    var newStageName by remember { mutableStateOf("") }

    // A missing plan gives a blank status, which the next line treats as editable. A board with no
    // plan yet can therefore be filled in from the templates.
    val currentStatus = vm.plan?.status ?: ""
    val rejectionReason = vm.plan?.rejectionReason
    // Only these three states allow editing. For example, "submitted" or any other non-empty
    // status hides the checkboxes, the custom-stage form and both action buttons.
    val isDraftOrRejected = currentStatus.isBlank() || currentStatus == "draft" || currentStatus == "needs_changes"

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(boardLabel) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = navyDark,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        containerColor = lightBackground
    ) { padding ->
        if ((vm.isPlanLoading || vm.isTemplateLoading) && !initialized) {
            // The spinner shows only before the first build, so later reloads do not replace a
            // form the user is working on. Board-category loading is not part of this check, so
            // the column can render with no stages while that load is still running.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = orangePrimary)
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Rejection banner (show when status = needs_changes)
                if (currentStatus == "needs_changes" && !rejectionReason.isNullOrBlank()) {
                    // Shown only when the status is needs_changes and a non-blank reason exists. A
                    // rejection with an empty reason shows no banner.
                    Card(
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = errorRed.copy(alpha = 0.08f)),
                        border = androidx.compose.foundation.BorderStroke(1.dp, errorRed.copy(alpha = 0.3f))
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                            Text("⚠️ Changes Requested — fix before resubmitting",
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = errorRed, fontWeight = FontWeight.SemiBold
                                ), modifier = Modifier.padding(bottom = 4.dp))
                            // The isNullOrBlank check above lets the compiler treat the reason as
                            // non-null here.
                            Text(rejectionReason, style = MaterialTheme.typography.bodySmall.copy(color = errorRed))
                        }
                    }
                }

                // Submitted banner — plan is awaiting admin review
                if (currentStatus == "submitted") {
                    // This notice and the disabled editing go together: a submitted status is
                    // outside the editable set, so no controls appear beneath it.
                    Card(
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = orangePrimary.copy(alpha = 0.08f))
                    ) {
                        Text(
                            text = "⏳ Your plan is awaiting admin review. You'll be notified once it's approved or if changes are requested.",
                            style = MaterialTheme.typography.bodySmall.copy(color = orangePrimary),
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                }

                // Load error
                if (!vm.templateError.isBlank() && stages.isEmpty()) {
                    // A template error shows only while there are no stages. Once a list has been
                    // built, a later template failure does not replace the cards.
                    Text(vm.templateError,
                        style = MaterialTheme.typography.bodySmall.copy(color = errorRed))
                }

                // Stage cards
                if (stages.isNotEmpty()) {
                    // Lists every built stage, marked or not; unmarked ones are dimmed by
                    // StageCard rather than hidden.
                    Text("Select stages for this board",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = lightOnBackground.copy(alpha = 0.6f),
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    // Each callback changes the stage object held in the list directly instead of
                    // replacing the list entry. Activity callbacks work by position, so the index
                    // must refer to the same stage's current activities list.
                    stages.forEach { stage ->
                        StageCard(
                            stage = stage,
                            canEdit = isDraftOrRejected,
                            onToggleExpanded = { stage.expanded = !stage.expanded },
                            onToggleMarked = { stage.marked = !stage.marked },
                            onToggleActivity = { idx -> stage.activities[idx].applicable = !stage.activities[idx].applicable },
                            onRemoveActivity = { idx -> stage.activities.removeAt(idx) }
                        )
                    }
                }

                // Add custom stage
                if (isDraftOrRejected) {
                    // A draft-or-rejected plan shows either the inline form or the button that
                    // opens it. Both share the showAddStage flag.
                    if (showAddStage) {
                        // The form stays open until Add succeeds or Cancel is pressed.
                        Card(
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = lightSurface),
                            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                        ) {
                            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                                Text("Add Custom Stage",
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        color = navyDark, fontWeight = FontWeight.SemiBold
                                    ),
                                    modifier = Modifier.padding(bottom = 8.dp)
                                )
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Single line, and the Add handler trims the value. For
                                    // example, "  Welding " is added as "Welding".
                                    OutlinedTextField(
                                        value = newStageName,
                                        onValueChange = { newStageName = it },
                                        placeholder = { Text("e.g. Corrugation") },
                                        label = { Text("Stage name") },
                                        shape = RoundedCornerShape(12.dp),
                                        modifier = Modifier.weight(1f),
                                        singleLine = true
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Button(
                                        onClick = {
                                            val name = newStageName.trim()
                                            if (name.isNotBlank()) {
                                                // A custom stage starts marked and expanded with no
                                                // activities. Adding one therefore enables the
                                                // action buttons even if no template stage is
                                                // marked.
                                                stages.add(EditStageState(name, true,
                                                    mutableListOf(), expanded = true))
                                                // Clearing the name and closing the form happen only
                                                // when the trimmed name is non-blank. An all-space
                                                // entry leaves the form open with its text.
                                                newStageName = ""
                                                showAddStage = false
                                            }
                                        },
                                        shape = RoundedCornerShape(8.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                                    ) { Text("Add") }
                                    Spacer(Modifier.width(4.dp))
                                    // Cancel discards the typed name and hides the form without
                                    // touching the stage list.
                                    OutlinedButton(
                                        onClick = { showAddStage = false; newStageName = "" },
                                        shape = RoundedCornerShape(8.dp)
                                    ) { Text("Cancel") }
                                }
                            }
                        }
                    } else {
                        // Opens the inline form. The text field starts empty because Add and
                        // Cancel both clear it.
                        OutlinedButton(
                            onClick = { showAddStage = true },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = orangePrimary),
                            border = androidx.compose.foundation.BorderStroke(1.dp, orangePrimary.copy(alpha = 0.4f))
                        ) { Text("＋  Add Custom Stage") }
                    }
                }

                // Error from save
                if (!vm.savePlanError.isBlank()) {
                    // The error is cleared by the view model's reset call on entry. Otherwise it
                    // stays visible across edits until the view model changes it.
                    Text(vm.savePlanError,
                        style = MaterialTheme.typography.bodySmall.copy(color = errorRed))
                }

                // ── Action buttons ────────────────────────────────────────────────
                if (isDraftOrRejected && stages.isNotEmpty()) {
                    // Both buttons stay disabled until at least one stage is ticked, and while a
                    // save is in progress.
                    val hasAnyMarked = stages.any { it.marked }
                    // SavePlanDraft and SubmitPlanForReview are called during each recomposition,
                    // and what they return is used as the click handler. Both receive the live
                    // stage list and board label. Only the submit handler is given onBack.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Save Draft
                        OutlinedButton(
                            onClick = SavePlanDraft(vm, orderId, boardId, stages, boardLabel),
                            modifier = Modifier.weight(1f),
                            enabled = !vm.isSavingPlan && hasAnyMarked,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = orangePrimary)
                        ) {
                            // The label switches to "Saving…" while the view model reports a save
                            // in progress, and the same flag disables both buttons.
                            Text(if (vm.isSavingPlan) "Saving…" else "Save Draft")
                        }

                        // Submit for review
                        Button(
                            onClick = SubmitPlanForReview(vm, orderId, boardId, stages, boardLabel, onBack),
                            modifier = Modifier.weight(1f),
                            enabled = !vm.isSavingPlan && hasAnyMarked,
                            colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
                        ) {
                            Text("Submit for Review")
                        }
                    }
                }

                // Leaves empty space below the last control so it is not flush with the bottom
                // edge when the column is scrolled to the end.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// StageCard — toggle row + expandable activity list
// ──────────────────────────────────────────────────────────────────────────────

@Composable
private fun StageCard(
    stage: EditStageState,
    canEdit: Boolean,
    onToggleExpanded: () -> Unit,
    onToggleMarked: () -> Unit,
    onToggleActivity: (Int) -> Unit,
    onRemoveActivity: (Int) -> Unit
) {
    // Counts only applicable activities for the subtitle. For example, five activities with three
    // applicable gives "3 of 5 activities".
    val activeCount = stage.activities.count { it.applicable }
    // Marked stages get elevation and no border. Unmarked ones get a flat card with an outline,
    // and the name is dimmed further below.
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = lightSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = if (stage.marked) 2.dp else 0.dp),
        border = if (!stage.marked)
            androidx.compose.foundation.BorderStroke(1.dp, lightOutline)
        else null
    ) {
        // A tap anywhere on the header row toggles expansion, even when editing is off. This keeps
        // a submitted plan's activities viewable. The body comes from StageCardExpandedBody, and
        // its result is invoked with the AnimatedVisibility scope as the receiver.
        Column {
            // ── Header row ────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggleExpanded)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox is left out entirely in read-only mode, so the marked state can be
                // seen only through the dimming and elevation.
                if (canEdit) {
                    Checkbox(
                        checked = stage.marked,
                        onCheckedChange = { onToggleMarked() },
                        modifier = Modifier.size(24.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = orangePrimary,
                            uncheckedColor = lightOutline
                        )
                    )
                    Spacer(Modifier.width(10.dp))
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stage.name,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = if (stage.marked) lightOnBackground else lightOnBackground.copy(alpha = 0.4f),
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    // A stage with no activities shows an invitation instead of "0 of 0".
                    Text(
                        if (stage.activities.isEmpty()) "Tap to add activities"
                        else "$activeCount of ${stage.activities.size} activities",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = lightOnBackground.copy(alpha = 0.5f)
                        )
                    )
                }
                // Only the arrow icon reflects the expanded flag. The body's visibility is driven
                // by the same flag through AnimatedVisibility.
                Icon(
                    if (stage.expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = if (stage.expanded) "Collapse" else "Expand",
                    modifier = Modifier.size(20.dp),
                    tint = lightOnBackground.copy(alpha = 0.4f)
                )
            }

            // ── Expanded body ─────────────────────────────────────────────────
            AnimatedVisibility(
                visible = stage.expanded,
                content = { StageCardExpandedBody(stage, canEdit, onToggleActivity, onRemoveActivity)(this) }
            )
        }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Helpers
// ──────────────────────────────────────────────────────────────────────────────

// A stage without category links, or a board without a category, always applies.
private fun stageAppliesToBoard(
    stageName: String,
    stageCategories: Map<String, List<VendorPlanStageCategoryLink>>,
    boardCategoryName: String
): Boolean {
    // A stage name absent from the map counts as having no links.
    val links = stageCategories[stageName] ?: emptyList()
    if (links.isEmpty()) return true
    if (boardCategoryName.isBlank()) return true
    // Trimming and lowercasing both sides makes the match ignore case and outer spaces. For
    // example, a link named " Steel " matches a board category "steel".
    val boardCategoryKey = boardCategoryName.trim().lowercase()
    return links.any { it.categoryName.trim().lowercase() == boardCategoryKey }
}

/**
 * Merges templates with a saved plan. Take templates A{a1,a2} and B{b1}, and a saved plan A{a2,a3}
 * plus C{c1}. The result is A marked with a1 off, a2 on and a3 on; then B unmarked with b1 on;
 * then C marked and expanded with c1 on. Without a saved plan, every template stage is marked and
 * every activity is on. Template stage order follows the first appearance of each stage name.
 */
private fun buildInitialStages(
    templates: List<VendorPlanTemplateItem>,
    existingStages: List<VendorPlanStage>,
    stageCategories: Map<String, List<VendorPlanStageCategoryLink>> = emptyMap(),
    boardCategoryName: String = ""
): List<EditStageState> {
    // Group templates by stage
    val grouped = templates
        .filter { stageAppliesToBoard(it.stage, stageCategories, boardCategoryName) }
        .groupBy { it.stage }
        .entries.toList()

    // Existing plan data lookup
    val existingMap = existingStages.associateBy { it.name }
    // Both name sets come from lists after filtering. A saved stage whose template was filtered
    // out for this board is therefore treated as custom and appended below.
    val existingStageNames = existingStages.map { it.name }.toSet()
    val templateStageNames = grouped.map { it.key }.toSet()
    // Any saved stage at all means that template stages missing from the plan were left out on
    // purpose, so they start unmarked.
    val hasSavedPlan = existingStages.isNotEmpty()

    val result = mutableListOf<EditStageState>()

    for ((stageName, activities) in grouped) {
        // If several saved stages share a name, associateBy keeps the last one, so its activities
        // are the ones consulted.
        val existingStage = existingMap[stageName]
        val inPlan = stageName in existingStageNames
        // Activity names are matched exactly, without trimming or ignoring case.
        val existingActivityNames = existingStage?.activities?.map { it.activity }?.toSet() ?: emptySet()

        // Template activities come first in template order. Saved activities with no matching
        // template activity are appended after them, always applicable.
        result.add(
            EditStageState(
                name = stageName,
                marked = if (hasSavedPlan) inPlan else true,
                activities = activities.map { tmpl ->
                    EditActivityState(
                        name = tmpl.activity.activity,
                        applicable = if (inPlan && hasSavedPlan) existingActivityNames.contains(tmpl.activity.activity) else true
                    )
                } + existingStage?.activities.orEmpty()
                    // Activities the vendor added to this template stage
                    .filter { act -> activities.none { it.activity.activity == act.activity } }
                    .map { act -> EditActivityState(act.activity, true) }
            )
        )
    }

    // Append custom stages that are in existingStages but not in the template
    existingStages
        .filter { it.name !in templateStageNames }
        .forEach { stage ->
            result.add(
                EditStageState(
                    name = stage.name,
                    marked = true,
                    activities = stage.activities.map { act -> EditActivityState(act.activity, true) },
                    expanded = true
                )
            )
        }

    // Custom stages are always marked, expanded and fully applicable. The saved plan's own flags
    // for them are not consulted.
    return result
}

/**
 * Maps one-to-one in list order without filtering. Unmarked stages and inapplicable activities are
 * kept with their flags false. An empty list gives an empty result.
 */
internal fun buildStagesInput(stages: List<EditStageState>): List<VendorPlanStageInput> {
    return stages.map { stage ->
        VendorPlanStageInput(
            name = stage.name,
            marked = stage.marked,
            activities = stage.activities.map { act ->
                VendorPlanActivityInput(activity = act.name, applicable = act.applicable)
            }
        )
    }
}
