/*
 * Wraps vendor endpoints of the shared API client in suspend functions that return a Kotlin Result
 * instead of throwing. Every method follows one path: it calls the endpoint and reads the response
 * body. It reports success only when the HTTP status is successful, the body exists and its ok
 * flag is true. Otherwise it fails with the server's message or a fixed fallback text, and any
 * thrown exception becomes a failure too. The methods share no state beyond the API handle, and
 * the nested data classes only regroup response fields for callers.
 */
package com.draronex.customerapp.repository

import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.VendorBidHistoryItem
import com.draronex.customerapp.network.dto.VendorBoardPlanStatus
import com.draronex.customerapp.network.dto.VendorBoardUpdatesGroup
import com.draronex.customerapp.network.dto.VendorFcmTokenRequest
import com.draronex.customerapp.network.dto.VendorFine
import com.draronex.customerapp.network.dto.VendorFineDecisionRequest
import com.draronex.customerapp.network.dto.VendorOpenOrder
import com.draronex.customerapp.network.dto.VendorOrderDetail
import com.draronex.customerapp.network.dto.VendorPayment
import com.draronex.customerapp.network.dto.VendorPlaceBidRequest
import com.draronex.customerapp.network.dto.VendorPlan
import com.draronex.customerapp.network.dto.VendorPlanStageCategoryLink
import com.draronex.customerapp.network.dto.VendorPlanStageInput
import com.draronex.customerapp.network.dto.VendorPlanTemplateItem
import com.draronex.customerapp.network.dto.VendorPostActivityUpdateRequest
import com.draronex.customerapp.network.dto.VendorSaveFullPlanRequest
import com.draronex.customerapp.network.dto.VendorWonOrder

import okhttp3.MultipartBody

/**
 * Data layer for the vendor flow: browsing open auctions, placing bids, and
 * registering the device's FCM token.
 */
class VendorOrderRepository {

    /**
     * Read once when the repository is constructed, so every method of one instance uses the API
     * object that ApiClient exposes at that moment.
     */
    private val api = ApiClient.api

    /**
     * Returns the list the server sends, unchanged; an empty list is still a success.
     */
    suspend fun getOpenOrders(): Result<List<VendorOpenOrder>> {
        return try {
            val response = api.getVendorOpenOrders()
            val body = response.body()
            // All three checks are needed: with Retrofit an unsuccessful status leaves body()
            // null, and a successful status can still carry ok = false.
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.orders)
            } else {
                // For example, a 200 reply with ok = false and message "closed" fails with
                // "closed", while a 500 reply has no parsed body, so the failure carries the
                // fallback text.
                Result.failure(Exception(body?.message ?: "Failed to fetch open orders"))
            }
        } catch (e: Exception) {
            // Network and response parsing errors land here, so callers only need to inspect the
            // Result and never wrap the call themselves.
            Result.failure(e)
        }
    }

    /** Returns the bid amount the server recorded on success. */
    suspend fun placeBid(orderId: Int, amount: Double): Result<Double> {
        return try {
            // The order ID goes to the endpoint as its own argument, while the amount travels
            // inside the request body.
            val response = api.placeVendorBid(orderId, VendorPlaceBidRequest(amount))
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.amount)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to place bid"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same pattern as getOpenOrders; the bids list is passed through as received, and an empty
     * list is a success.
     */
    suspend fun getMyBids(): Result<List<VendorBidHistoryItem>> {
        return try {
            val response = api.getVendorMyBids()
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.bids)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch your bids"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Won orders come from their own endpoint, separate from the open-order and bid lists, and are
     * passed through unchanged.
     */
    suspend fun getWonOrders(): Result<List<VendorWonOrder>> {
        return try {
            val response = api.getVendorWonOrders()
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.orders)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch won orders"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getOrderDetail(orderId: Int): Result<VendorOrderDetail> {
        return try {
            val response = api.getVendorOrderDetail(orderId)
            val body = response.body()
            // Unlike the list calls, a reply with ok = true but no order object is treated as a
            // failure, so a success always holds a non-null order. If that reply has no message,
            // the fallback text is used.
            if (response.isSuccessful && body != null && body.ok && body.order != null) {
                Result.success(body.order)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch order details"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** The plan status of every board of an order. */
    suspend fun getBoardPlanStatuses(orderId: Int): Result<List<VendorBoardPlanStatus>> {
        return try {
            // Returns the boards list from the response as it is, so an order with no boards
            // yields an empty list as a success.
            val response = api.getVendorBoardPlanStatuses(orderId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.boards)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch plan status"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** The plan of one board together with its review state. */
    data class BoardPlanDetail(
        val plan: VendorPlan?,
        val status: String,
        val reviewedByName: String?,
        val submittedByName: String?,
        val reviewNote: String?,
        val rejectionReason: String?,
    )

    /**
     * Copies the response fields into BoardPlanDetail. The plan field is not checked, so a success
     * may hold a null plan together with a status, and callers must handle that case.
     */
    suspend fun getBoardPlan(orderId: Int, boardId: String): Result<BoardPlanDetail> {
        return try {
            val response = api.getVendorBoardPlan(orderId, boardId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(
                    BoardPlanDetail(
                        plan = body.plan,
                        status = body.status,
                        reviewedByName = body.reviewedByName,
                        submittedByName = body.submittedByName,
                        reviewNote = body.reviewNote,
                        rejectionReason = body.rejectionReason,
                    )
                )
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch the plan"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Bundles the template list with the stage-category map from the same response so one call
     * returns both. The map is passed as received, keyed by the server's strings.
     */
    data class PlanTemplateBundle(
        val templates: List<VendorPlanTemplateItem>,
        val stageCategories: Map<String, List<VendorPlanStageCategoryLink>>,
    )

    /**
     * Takes no order or board argument, so the same bundle comes back for any board the caller is
     * editing.
     */
    suspend fun getVendorPlanTemplates(): Result<PlanTemplateBundle> {
        return try {
            val response = api.getVendorPlanTemplates()
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(PlanTemplateBundle(body.templates, body.stageCategories))
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch plan templates"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the full stage list and the optional label as one request body. The result carries no
     * data, only whether the server accepted the save.
     */
    suspend fun saveVendorBoardPlan(
        orderId: Int,
        boardId: String,
        stages: List<VendorPlanStageInput>,
        boardLabel: String?,
    ): Result<Unit> {
        return try {
            val response = api.saveVendorBoardPlan(
                orderId,
                boardId,
                VendorSaveFullPlanRequest(stages, boardLabel),
            )
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to save plan"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Takes only the order and board IDs; no plan data is sent with this call.
     */
    suspend fun submitVendorBoardPlan(orderId: Int, boardId: String): Result<Unit> {
        return try {
            val response = api.submitVendorBoardPlan(orderId, boardId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to submit plan"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Update history for one board of an order. The backend groups the
     * history by board, so the requested board is picked out of the
     * grouped response, falling back to the first group (null when there
     * is none).
     */
    suspend fun getBoardUpdates(orderId: Int, boardId: String): Result<VendorBoardUpdatesGroup?> {
        return try {
            val response = api.getVendorBoardUpdates(orderId, boardId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                // Both the fallback and the empty case still return success. For example, groups
                // for boards "A" and "B" with a request for "C" yield group "A", so a caller
                // cannot assume the returned group matches boardId.
                Result.success(
                    body.boards.firstOrNull { it.boardId == boardId }
                        ?: body.boards.firstOrNull()
                )
            } else {
                Result.failure(
                    Exception(body?.message ?: "Failed to fetch update history")
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts an update for one activity of a board. Empty media lists are
     * sent as null.
     */
    suspend fun postActivityUpdate(
        orderId: Int,
        boardId: String,
        activityId: String,
        status: String?,
        note: String?,
        imageUrls: List<String>,
        videoUrls: List<String>,
        audioUrls: List<String>,
        effortHours: Double?,
    ): Result<Unit> {
        return try {
            // For example, imageUrls = [] and videoUrls = ["v1"] send null images and ["v1"]
            // videos. Status, note and effortHours pass through as given, including null.
            val response = api.postVendorActivityUpdate(
                orderId,
                boardId,
                activityId,
                VendorPostActivityUpdateRequest(
                    status,
                    note,
                    imageUrls.takeIf { it.isNotEmpty() },
                    videoUrls.takeIf { it.isNotEmpty() },
                    audioUrls.takeIf { it.isNotEmpty() },
                    effortHours,
                ),
            )
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to post update"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Uploads one media file via the backend; returns its URL. */
    suspend fun uploadActivityMedia(file: MultipartBody.Part): Result<String> {
        return try {
            // Takes a part the caller has already built; this method neither reads nor checks the
            // file.
            val response = api.uploadVendorActivityMedia(file)
            val body = response.body()
            // A reply with ok = true but a null or blank URL counts as a failure, so a success
            // always holds a non-blank string. If such a reply has no message, the fallback text
            // is reported.
            if (response.isSuccessful && body != null && body.ok && !body.url.isNullOrBlank()) {
                Result.success(body.url)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to upload file"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The payment list is passed through unchanged; an empty list is a success, not a failure.
     */
    suspend fun getPayments(): Result<List<VendorPayment>> {
        return try {
            val response = api.getVendorPayments()
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.payments)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch payments"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ---- Fines ----

    suspend fun getFines(): Result<List<VendorFine>> {
        // Uses the same three-part check as the other list calls and returns the fines exactly as
        // the response lists them.
        return try {
            val response = api.getVendorFines()
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(body.fines)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to fetch fines"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The decision string is sent as given, with no check against a set of allowed values, and
     * reason may be null. Any rejection by the server surfaces through body.message.
     */
    suspend fun submitFineDecision(fineId: Int, decision: String, reason: String?): Result<Unit> {
        return try {
            val response = api.submitVendorFineDecision(
                fineId,
                VendorFineDecisionRequest(decision, reason),
            )
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to submit decision"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Wraps the token in a request body. The repository keeps no record of earlier registrations,
     * so callers may call this again whenever the token changes.
     */
    suspend fun registerFcmToken(token: String): Result<Unit> {
        return try {
            val response = api.registerVendorFcmToken(VendorFcmTokenRequest(token))
            val body = response.body()
            if (response.isSuccessful && body != null && body.ok) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(body?.message ?: "Failed to register push token"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
