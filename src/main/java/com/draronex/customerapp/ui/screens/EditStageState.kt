/*
 * Keeps each editable stage field as Compose snapshot state, so UI that reads it recomposes when
 * it changes.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Mutable per-stage editing state. */
class EditStageState(
    name: String,
    marked: Boolean = true,
    activities: List<EditActivityState>,
    val isCustom: Boolean = false,
    expanded: Boolean = false,
) {
    var name by mutableStateOf(name)
    var marked by mutableStateOf(marked)
    /**
     * The given elements are copied into a new snapshot list, so adding or removing items here
     * leaves the caller's list unchanged.
     */
    val activities: SnapshotStateList<EditActivityState> = mutableStateListOf<EditActivityState>().apply { addAll(activities) }
    var expanded by mutableStateOf(expanded)
    /**
     * The add-activity input starts hidden and empty, whatever the constructor receives.
     */
    var showAddActivity by mutableStateOf(false)
    var newActivityName by mutableStateOf("")
}
