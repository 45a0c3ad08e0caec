/*
 * Fills a lazy list for a vendor plan update screen, with one UpdateStageCard per stage or a
 * single NoUpdatesCard when there are no stages. Expanded stages, the chosen activity per stage
 * and the activity picked for history live in MutableState holders owned by the caller. The three
 * small callable classes below are the cards' callbacks, and each writes a new value into one
 * holder so the rows that read it recompose.
 */
package com.draronex.customerapp.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.draronex.customerapp.network.dto.VendorActivityUpdateEntry
import com.draronex.customerapp.network.dto.VendorPlanActivity
import com.draronex.customerapp.network.dto.VendorPlanStage
import com.draronex.customerapp.ui.viewmodels.VendorPlanUpdateViewModel

internal class UpdateStagesListContent(
    private val stages: List<VendorPlanStage>,
    private val latestByActivity: Map<String, VendorActivityUpdateEntry?>,
    private val vm: VendorPlanUpdateViewModel,
    private val context: Context,
    private val orderId: Int,
    private val boardId: String,
    private val expandedStages: MutableState<Set<Int>>,
    private val expandedActivityByStage: MutableState<Map<Int, String?>>,
    private val activityForHistory: MutableState<VendorPlanActivity?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Stage positions are the keys into expandedStages and expandedActivityByStage, so the
        // stored state follows the index rather than the stage itself.
        scope.itemsIndexed(stages) { stageIdx, stage ->
            val isExpanded = stageIdx in expandedStages.value
            UpdateStageCard(
                stage = stage,
                latestByActivity = latestByActivity,
                isExpanded = isExpanded,
                onToggleExpanded = remember(stageIdx) {
                    ToggleUpdateStageExpanded(stageIdx, expandedStages)
                },
                selectedActivityName = expandedActivityByStage.value[stageIdx],
                onSelectActivity = remember(stageIdx) {
                    SelectUpdateActivity(stageIdx, expandedActivityByStage)
                },
                vm = vm,
                context = context,
                orderId = orderId,
                boardId = boardId,
                onOpenHistory = remember {
                    OpenActivityHistory(activityForHistory)
                },
            )
        }
        // For an empty list, itemsIndexed emits nothing and this placeholder becomes the only row.
        if (stages.isEmpty()) {
            scope.item { NoUpdatesCard() }
        }
    }
}

internal class ToggleUpdateStageExpanded(
    private val stageIdx: Int,
    private val expandedStages: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        val set = expandedStages.value
        // Assigns a new set so the state change is seen. With {0, 2}, index 2 gives {0} and index
        // 1 gives {0, 1, 2}.
        expandedStages.value = if (stageIdx in set) set - stageIdx else set + stageIdx
    }
}

internal class SelectUpdateActivity(
    private val stageIdx: Int,
    private val expandedActivityByStage: MutableState<Map<Int, String?>>,
) : (String?) -> Unit {
    override fun invoke(name: String?) {
        // Replaces only this stage's entry. A null name is stored as a value rather than removing
        // the key, and lookups return null either way.
        expandedActivityByStage.value = expandedActivityByStage.value + (stageIdx to name)
    }
}

internal class OpenActivityHistory(
    private val activityForHistory: MutableState<VendorPlanActivity?>,
) : (VendorPlanActivity) -> Unit {
    override fun invoke(activity: VendorPlanActivity) {
        activityForHistory.value = activity
    }
}
