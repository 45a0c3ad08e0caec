/*
 * Holds Compose-observable state for a vendor's plan and progress-update screens, filled by
 * coroutines in viewModelScope that call VendorOrderRepository. Each loader sets a busy flag and
 * clears its error, then stores either the result or the failure message and drops the flag. Plan
 * statuses are cached per order id and reloaded only when forced, which save and submit do after
 * success. submitUpdate uploads every picked attachment first, then posts the update and reloads
 * the board's update history.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.draronex.customerapp.network.dto.VendorBoardPlanStatus
import com.draronex.customerapp.network.dto.VendorBoardUpdatesGroup
import com.draronex.customerapp.network.dto.VendorPlanStageCategoryLink
import com.draronex.customerapp.network.dto.VendorPlanStageInput
import com.draronex.customerapp.network.dto.VendorPlanTemplateItem
import com.draronex.customerapp.repository.VendorOrderRepository
import com.draronex.customerapp.utils.CmsUploads

import kotlinx.coroutines.launch

/**
 * Owns vendor plan creation/editing and activity progress-update posting.
 */
class VendorPlanUpdateViewModel : ViewModel() {
    /**
     * One repository instance per ViewModel, shared by every loader and action below.
     */
    private val repo = VendorOrderRepository()

    /**
     * Order id to its boards' plan statuses; entries are added or replaced, never removed, so it
     * serves as the cache checked by loadBoardPlanStatuses.
     */
    var boardPlanStatusesByOrder by mutableStateOf<Map<Int, List<VendorBoardPlanStatus>>>(emptyMap())
        private set
    /**
     * Order ids with a status fetch in flight; a set lets several orders load at the same time.
     */
    var loadingPlanStatusOrderIds by mutableStateOf<Set<Int>>(emptySet())
        private set

    // plan viewer
    var plan by mutableStateOf<VendorOrderRepository.BoardPlanDetail?>(null); private set
    var isPlanLoading by mutableStateOf(false); private set
    var planError by mutableStateOf(""); private set

    // update-history timeline for the open board
    var updatesGroup by mutableStateOf<VendorBoardUpdatesGroup?>(null); private set
    var isUpdatesLoading by mutableStateOf(false); private set
    var updatesError by mutableStateOf(""); private set

    // editable plan: catalog + category-scoped stages, the open board's category
    // name, and the shared save/submit busy+error state
    var planTemplates by mutableStateOf<List<VendorPlanTemplateItem>>(emptyList()); private set
    var stageCategories by mutableStateOf<Map<String, List<VendorPlanStageCategoryLink>>>(emptyMap()); private set
    var isTemplateLoading by mutableStateOf(false); private set
    var templateError by mutableStateOf(""); private set
    var boardCategoryName by mutableStateOf(""); private set
    var isBoardCategoryLoading by mutableStateOf(false); private set
    var isSavingPlan by mutableStateOf(false); private set
    var savePlanError by mutableStateOf(""); private set

    // update posting state
    var isPosting by mutableStateOf(false); private set
    var postError by mutableStateOf(""); private set

    /**
     * A failed fetch adds no map entry, so the next non-forced call for that order tries again.
     */
    fun loadBoardPlanStatuses(orderId: Int, forceRefresh: Boolean = false) {
        // In-memory cache per order; save/submit force a refresh.
        if (!forceRefresh && boardPlanStatusesByOrder.containsKey(orderId)) return
        viewModelScope.launch {
            // Marked before the request and removed after it, whether the request succeeded or
            // failed.
            loadingPlanStatusOrderIds = loadingPlanStatusOrderIds + orderId
            repo.getBoardPlanStatuses(orderId).onSuccess { boards ->
                boardPlanStatusesByOrder = boardPlanStatusesByOrder + (orderId to boards)
            }
            loadingPlanStatusOrderIds = loadingPlanStatusOrderIds - orderId
        }
    }

    fun loadPlan(orderId: Int, boardId: String) {
        viewModelScope.launch {
            // Clearing plan first means a failed load shows no plan left over from a previously
            // opened board.
            isPlanLoading = true; planError = ""; plan = null
            repo.getBoardPlan(orderId, boardId)
                .onSuccess { plan = it }
                .onFailure { planError = it.message ?: "Failed to load the plan" }
            isPlanLoading = false
        }
    }

    fun loadUpdates(orderId: Int, boardId: String) {
        viewModelScope.launch {
            // Same reset-then-fetch pattern as loadPlan, so a failure leaves updatesGroup null.
            isUpdatesLoading = true; updatesError = ""; updatesGroup = null
            repo.getBoardUpdates(orderId, boardId)
                .onSuccess { updatesGroup = it }
                .onFailure { updatesError = it.message ?: "Failed to load update history" }
            isUpdatesLoading = false
        }
    }

    /** Plan template catalog and stage categories; skipped once loaded. */
    fun loadPlanTemplates() {
        // An empty catalog counts as not loaded, so an empty response or a failure leads to a
        // fresh request on the next call.
        if (planTemplates.isNotEmpty()) return
        viewModelScope.launch {
            isTemplateLoading = true; templateError = ""
            repo.getVendorPlanTemplates()
                .onSuccess { bundle ->
                    planTemplates = bundle.templates
                    stageCategories = bundle.stageCategories
                }
                .onFailure { templateError = it.message ?: "Failed to load plan template" }
            isTemplateLoading = false
        }
    }

    /**
     * The open board's category name, looked up from the order detail by the
     * board's index ("board_<index>").
     */
    fun resolveBoardCategory(orderId: Int, boardId: String) {
        // For example "board_2" gives index 2, the third board in the order detail, while
        // "board_x" parses to null and clears the name without any request.
        val idx = boardId.removePrefix("board_").toIntOrNull() ?: run {
            boardCategoryName = ""; return
        }
        viewModelScope.launch {
            isBoardCategoryLoading = true; boardCategoryName = ""
            repo.getOrderDetail(orderId).onSuccess { detail ->
                boardCategoryName = detail.boards.getOrNull(idx)?.productCategoryName.orEmpty()
            }
            isBoardCategoryLoading = false
        }
    }

    fun resetSavePlanError() { savePlanError = "" }

    /** Saves the plan, then refreshes the order's plan statuses. */
    fun savePlan(orderId: Int, boardId: String, stages: List<VendorPlanStageInput>, boardLabel: String?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // Save and submit share isSavingPlan and savePlanError, so the screen shows one busy
            // and error state for both.
            isSavingPlan = true; savePlanError = ""
            repo.saveVendorBoardPlan(orderId, boardId, stages, boardLabel)
                .onSuccess { isSavingPlan = false; loadBoardPlanStatuses(orderId, forceRefresh = true); onSuccess() }
                .onFailure { isSavingPlan = false; savePlanError = it.message ?: "Failed to save plan" }
        }
    }

    /** Submits the plan, then refreshes the order's plan statuses. */
    fun submitPlan(orderId: Int, boardId: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            isSavingPlan = true; savePlanError = ""
            repo.submitVendorBoardPlan(orderId, boardId)
                .onSuccess { isSavingPlan = false; loadBoardPlanStatuses(orderId, forceRefresh = true); onSuccess() }
                .onFailure { isSavingPlan = false; savePlanError = it.message ?: "Failed to submit plan" }
        }
    }

    fun resetPostError() { postError = "" }

    /**
     * Uploads the picked media (image/video/audio) one at a time, then posts
     * the update with the returned URLs.
     */
    fun submitUpdate(
        context: Context,
        orderId: Int, boardId: String,
        activityId: String, status: String?, note: String?,
        effortHours: Double?,
        imageUris: List<Uri>, videoUris: List<Uri>, audioUris: List<Uri>,
        onSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            isPosting = true; postError = ""
            try {
                // Uploads run one after another in list order, and all three media kinds use the
                // same form field; a failed upload throws from getOrThrow, skipping the remaining
                // uploads and the post.
                val imagePaths = imageUris.map { uploadOne(context, "file", it) }
                val videoPaths = videoUris.map { uploadOne(context, "file", it) }
                val audioPaths = audioUris.map { uploadOne(context, "file", it) }
                // The uploaded paths are passed in the same image, video, audio order as the
                // picked URIs.
                repo.postActivityUpdate(
                    orderId, boardId, activityId, status, note,
                    imagePaths, videoPaths, audioPaths, effortHours,
                )
                    .onSuccess { isPosting = false; loadUpdates(orderId, boardId); onSuccess() }
                    .onFailure { isPosting = false; postError = it.message ?: "Failed to post update" }
            } catch (e: Exception) {
                // Reached only by exceptions from building or uploading a part, since the post's
                // own failure is handled by onFailure.
                isPosting = false
                postError = e.message ?: "Failed to upload attachment"
            }
        }
    }

    /**
     * Builds a multipart part from the URI under the given field name and returns the uploaded
     * media path, rethrowing the upload's failure so submitUpdate's catch handles it.
     */
    private suspend fun uploadOne(context: Context, field: String, uri: Uri): String {
        val part = CmsUploads.filePart(context, field, uri)
        return repo.uploadActivityMedia(part).getOrThrow()
    }
}
