/*
 * Holds Compose-observable state for a vendor's order screens and fills it from
 * VendorOrderRepository in coroutines on viewModelScope. Each data area (open orders, bids, won
 * orders, order detail, payments, fines) has a value, a loading flag and an error string. Its load
 * method raises the flag, clears the error, awaits a Result from the repository, stores either the
 * value or the failure message, then lowers the flag. Bid and fine-decision submissions follow the
 * same pattern, but on success they reload the affected list and call the caller's callback.
 * Derived getters recompute from the current lists on every read.
 */
package com.draronex.customerapp.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.draronex.customerapp.network.dto.VendorBidHistoryItem
import com.draronex.customerapp.network.dto.VendorFine
import com.draronex.customerapp.network.dto.VendorOpenOrder
import com.draronex.customerapp.network.dto.VendorOrderDetail
import com.draronex.customerapp.network.dto.VendorPayment
import com.draronex.customerapp.network.dto.VendorWonOrder
import com.draronex.customerapp.repository.VendorOrderRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class VendorOrdersViewModel : ViewModel() {

    private val repo = VendorOrderRepository()

    /**
     * Setters are private, so only this class changes state. A failed reload sets the error string
     * but leaves the previous list in place, so old rows can show beside an error.
     */
    var orders by mutableStateOf<List<VendorOpenOrder>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf("")
        private set

    var myBids by mutableStateOf<List<VendorBidHistoryItem>>(emptyList())
        private set
    var isMyBidsLoading by mutableStateOf(false)
        private set
    var myBidsError by mutableStateOf("")
        private set

    var isPlacingBid by mutableStateOf(false)
        private set
    var bidError by mutableStateOf("")
        private set

    var wonOrders by mutableStateOf<List<VendorWonOrder>>(emptyList())
        private set
    var isWonOrdersLoading by mutableStateOf(false)
        private set
    var wonOrdersError by mutableStateOf("")
        private set

    /**
     * Null covers not yet loaded, loading, and failed; callers tell these apart through
     * isOrderDetailLoading and orderDetailError.
     */
    var orderDetail by mutableStateOf<VendorOrderDetail?>(null)
        private set
    var isOrderDetailLoading by mutableStateOf(false)
        private set
    var orderDetailError by mutableStateOf("")
        private set

    var payments by mutableStateOf<List<VendorPayment>>(emptyList())
        private set
    var isPaymentsLoading by mutableStateOf(false)
        private set
    var paymentsError by mutableStateOf("")
        private set

    var fines by mutableStateOf<List<VendorFine>>(emptyList())
        private set
    var isFinesLoading by mutableStateOf(false)
        private set
    var finesError by mutableStateOf("")
        private set
    var isSubmittingFineDecision by mutableStateOf(false)
        private set
    var fineDecisionError by mutableStateOf("")
        private set

    /** Oldest pending fine by creation time, or null if none is pending. */
    val nextPendingFine: VendorFine?
        get() = fines
            .filter { it.status == "pending" }
            .minByOrNull { it.createdAt ?: "" }

    /**
     * Only open orders load at construction; every other area stays empty until its load method is
     * called.
     */
    init {
        loadOrders()
    }

    fun loadOrders() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = ""
            repo.getOpenOrders()
                .onSuccess { orders = it }
                .onFailure { errorMessage = it.message ?: "Failed to load orders" }
            // onSuccess and onFailure run immediately on the returned Result, so the flag is
            // lowered only after state has been updated, whichever branch ran.
            isLoading = false
        }
    }

    fun loadMyBids() {
        viewModelScope.launch {
            isMyBidsLoading = true
            myBidsError = ""
            repo.getMyBids()
                .onSuccess { myBids = it }
                .onFailure { myBidsError = it.message ?: "Failed to load your bids" }
            isMyBidsLoading = false
        }
    }

    /** Number of the vendor's bids with status "outbid". */
    val outbidCount: Int
        get() = myBids.count { it.status == "outbid" }

    fun placeBid(orderId: Int, amount: Double, onSuccess: () -> Unit) {
        viewModelScope.launch {
            isPlacingBid = true
            bidError = ""
            repo.placeBid(orderId, amount)
                .onSuccess {
                    isPlacingBid = false
                    // loadOrders launches its own coroutine and returns at once, so onSuccess runs
                    // before the refreshed order list arrives.
                    loadOrders()
                    onSuccess()
                }
                .onFailure {
                    isPlacingBid = false
                    bidError = it.message ?: "Failed to place bid"
                }
        }
    }

    /**
     * Lets the UI dismiss a shown bid error without sending another request.
     */
    fun resetBidError() {
        bidError = ""
    }

    fun loadWonOrders() {
        viewModelScope.launch {
            isWonOrdersLoading = true
            wonOrdersError = ""
            repo.getWonOrders()
                .onSuccess { wonOrders = it }
                .onFailure { wonOrdersError = it.message ?: "Failed to load won orders" }
            isWonOrdersLoading = false
        }
    }

    fun loadOrderDetail(orderId: Int) {
        viewModelScope.launch {
            isOrderDetailLoading = true
            orderDetailError = ""
            // Cleared before fetching so the previous order's detail is not shown while a
            // different order loads or after its load fails.
            orderDetail = null
            repo.getOrderDetail(orderId)
                .onSuccess { orderDetail = it }
                .onFailure { orderDetailError = it.message ?: "Failed to load order details" }
            isOrderDetailLoading = false
        }
    }

    /**
     * Fills payments, which releasedAmountByOrderId groups by order. For example, two rows for
     * order 5 of 100.0 and 50.0 give 5 to 150.0, and orders with no rows are absent from the map.
     */
    fun loadPayments() {
        viewModelScope.launch {
            isPaymentsLoading = true
            paymentsError = ""
            repo.getPayments()
                .onSuccess { payments = it }
                .onFailure { paymentsError = it.message ?: "Failed to load payments" }
            isPaymentsLoading = false
        }
    }

    /** Sum of payment amounts per order id. */
    val releasedAmountByOrderId: Map<Int, Double>
        get() = payments
            .groupBy { it.orderId }
            .mapValues { (_, rows) -> rows.sumOf { it.amount } }

    fun loadFines() {
        viewModelScope.launch {
            isFinesLoading = true
            finesError = ""
            repo.getFines()
                .onSuccess { fines = it }
                .onFailure { finesError = it.message ?: "Failed to load fines" }
            isFinesLoading = false
        }
    }

    fun resetFineDecisionError() {
        fineDecisionError = ""
    }

    /**
     * The decision string goes to the repository as given. approveFine and rejectFine supply
     * "accept" or "reject", and only a reject carries a reason.
     */
    fun submitFineDecision(fineId: Int, decision: String, reason: String?, onSuccess: () -> Unit) {
        viewModelScope.launch {
            isSubmittingFineDecision = true
            fineDecisionError = ""
            repo.submitFineDecision(fineId, decision, reason)
                .onSuccess {
                    isSubmittingFineDecision = false
                    // Reloading replaces fines, so nextPendingFine is recomputed from the server's
                    // list. As with bids, onSuccess runs before that reload finishes.
                    loadFines()
                    onSuccess()
                }
                .onFailure {
                    isSubmittingFineDecision = false
                    fineDecisionError = it.message ?: "Failed to submit decision"
                }
        }
    }

    /**
     * Sends a null reason; rejectFine below requires one.
     */
    fun approveFine(fine: VendorFine, onSuccess: () -> Unit) =
        submitFineDecision(fine.fineId, "accept", null, onSuccess)

    fun rejectFine(fine: VendorFine, reason: String, onSuccess: () -> Unit) =
        submitFineDecision(fine.fineId, "reject", reason, onSuccess)

    /**
     * Fetches this device's FCM token and registers it with the backend.
     */
    fun registerFcmToken() {
        // Failures here are only logged and no state field changes, so the UI is never told
        // whether registration worked.
        viewModelScope.launch {
            try {
                // await suspends until the token task completes; a failed task throws and lands in
                // the catch block, while a repository failure comes back as a Result and is logged
                // by onFailure.
                val token = FirebaseMessaging.getInstance().token.await()
                // Only the first 12 characters of the token are written to the log.
                Log.d("VendorFcm", "Got FCM token, registering with backend: ${token.take(12)}...")
                repo.registerFcmToken(token)
                    .onSuccess { Log.d("VendorFcm", "Token registered with backend OK") }
                    .onFailure { Log.e("VendorFcm", "Backend rejected token registration: ${it.message}") }
            } catch (e: Exception) {
                Log.e("VendorFcm", "Failed to obtain/register FCM token", e)
            }
        }
    }
}
