/*
 * Holds the CMS wall booking flow as one StateFlow of CmsBookingUiState. Nearly every change goes
 * through update, which swaps in the result of a transform, often an object built from an API
 * response or exception; reset replaces the state outright. Filter, price, date and amount helpers
 * read the current state synchronously and derive lists, counts and totals for the screen. Network
 * calls run in viewModelScope and report progress, refusal or failure as further updates. Online
 * payment has two phases: startPayment stores a booking request in pendingRequest and publishes
 * the order in paymentReady, and the checkout result must then reach completeRazorpay or
 * onPaymentFailed.
 */
package com.draronex.customerapp.ui.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.CmsApiService
import com.draronex.customerapp.network.dto.CmsLocation
import com.draronex.customerapp.utils.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Drives the CMS booking flow (locations → dates → slots → pay) via [CmsApiService].
 *
 * Online payment: get a Razorpay order → open the checkout → on success, [completeRazorpay]
 * verifies + books. [payDummy] books without the checkout.
 */
class CmsBookingViewModel : ViewModel() {

    /**
     * Internal visibility lets code in the same module that is handed this view model, such as the
     * upload block, call the API through it.
     */
    internal val api = ApiClient.cmsApi

    /**
     * Written by update and by reset; screens observe the read-only ui view.
     */
    private val _ui = MutableStateFlow(CmsBookingUiState())
    val ui: StateFlow<CmsBookingUiState> = _ui

    /** A just-created Razorpay order, waiting to be opened in the checkout. */
    private val _paymentReady = MutableStateFlow<CmsPaymentReady?>(null)
    /**
     * Null when no order is waiting; set by startPayment and cleared by paymentLaunched,
     * onPaymentFailed and reset.
     */
    val paymentReady: StateFlow<CmsPaymentReady?> = _paymentReady

    /** The booking request stashed until online payment succeeds (cleared on failure). */
    internal var pendingRequest: com.draronex.customerapp.network.dto.CmsBookingRequest? = null
    /**
     * A plain getter recomputed on each read, not a flow, so observers are not told when it
     * changes.
     */
    val hasPendingPayment get() = pendingRequest != null

    /**
     * Null until the first successful load; a non-2xx reply or an exception keeps the previous
     * value.
     */
    private val _myBookings = MutableStateFlow<com.draronex.customerapp.network.dto.CmsMyBookingsResponse?>(null)
    val myBookings: StateFlow<com.draronex.customerapp.network.dto.CmsMyBookingsResponse?> = _myBookings
    /**
     * True from the start of loadMyBookings until its request ends, whatever the outcome.
     */
    private val _loadingBookings = MutableStateFlow(false)
    val loadingBookings: StateFlow<Boolean> = _loadingBookings

    /**
     * Null until the first successful load; failures leave the last value in place.
     */
    private val _notifications = MutableStateFlow<com.draronex.customerapp.network.dto.CmsNotificationsResponse?>(null)
    val notifications: StateFlow<com.draronex.customerapp.network.dto.CmsNotificationsResponse?> = _notifications

    /**
     * The slot length is fetched asynchronously, so until it arrives the initial state's
     * slotMinutes is used by the price and amount helpers.
     */
    init {
        loadConfig()
    }

    /**
     * Reads and writes the value in one step; the transform gets the latest state, so it should
     * not capture an older snapshot.
     */
    internal fun update(block: (CmsBookingUiState) -> CmsBookingUiState) {
        _ui.value = block(_ui.value)
    }

    private fun loadConfig() {
        viewModelScope.launch {
            try {
                val resp = api.getConfig()
                // A non-2xx reply, a missing body or a null slotMinutes changes nothing.
                if (resp.isSuccessful) resp.body()?.slotMinutes?.let { m ->
                    update(SetSlotMinutes(m))
                }
            } catch (_: Exception) { /* default seeded */ }
        }
    }

    fun loadLocations() {
        // Set synchronously before the launch, so the screen can show loading right away.
        update(WallsLoading)
        viewModelScope.launch {
            try {
                val resp = api.getLocations()
                if (resp.isSuccessful) {
                    update(WallsLoaded(resp))
                } else {
                    // The refusal transform also receives this view model along with the response.
                    update(WallsRefused(this@CmsBookingViewModel, resp))
                }
            } catch (e: Exception) {
                update(WallsLoadFailed(e))
            }
        }
    }

    fun toggleWall(id: String) {
        // Changes only the selection; timeslots are fetched with the new set on the next
        // loadTimeslotsForDate call.
        update(ToggleWallSelection(id))
    }

    // ─── Filters ──────────────────────────────────────────────────────────
    fun setSearch(q: String) = update(SetWallSearch(q))

    /** Picking a city scopes the other filters and the price bounds to that city. */
    fun setCity(city: String?) = update(SelectCity(city))

    /**
     * Returns a new set, so copy yields a changed state; toggling "A" in {"A"} gives {} and
     * toggling "B" gives {"A","B"}.
     */
    private fun toggled(set: Set<String>, v: String) = if (v in set) set - v else set + v
    fun toggleLocality(v: String) = update { it.copy(fLocality = toggled(it.fLocality, v)) }
    fun togglePincode(v: String) = update { it.copy(fPincode = toggled(it.fPincode, v)) }
    fun toggleDisplay(v: String) = update { it.copy(fDisplay = toggled(it.fDisplay, v)) }
    fun toggleInstall(v: String) = update { it.copy(fInstall = toggled(it.fInstall, v)) }
    fun toggleVenue(v: String) = update { it.copy(fVenue = toggled(it.fVenue, v)) }
    fun setPriceRange(lo: Int?, hi: Int?) = update(SelectPriceRange(lo, hi))
    fun clearFilters() = update(ClearWallFilters)

    /** Number of picked filter values, plus one when the price range is narrower than the bounds. */
    fun activeFilterCount(): Int {
        val s = _ui.value
        // Each picked value counts once, so two localities plus one venue give 3.
        var n = s.fLocality.size + s.fPincode.size + s.fDisplay.size + s.fInstall.size + s.fVenue.size
        val b = priceBounds()
        // The price range adds at most one: with bounds (300, 900), priceLo 500 adds 1, and
        // priceLo 300 adds nothing since only a strictly narrower end counts. With no bounds, the
        // price range is never counted.
        if (b != null && ((s.priceLo != null && s.priceLo > b.first) || (s.priceHi != null && s.priceHi < b.second))) {
            n++
        }
        return n
    }

    /** Per-slot price (one slot-length = [slotMinutes]) from per-second × seconds-per-slot. */
    fun slotPriceOf(l: CmsLocation): Int? =
        l.pricePerSecond?.let { Math.round(it * _ui.value.slotMinutes * 60).toInt() }

    /** 6-digit pincode: the stored field if present, else pulled out of the address. */
    fun pincodeOf(l: CmsLocation): String? {
        // The stored value is used only when, after trimming, it is exactly six digits.
        val a = l.pincode?.trim()
        if (a != null && a.matches(Regex("^\\d{6}$"))) return a
        // Falls back to the first standalone six-digit run in the address; the word boundaries
        // stop a seven-digit number from matching in part.
        val m = Regex("\\b(\\d{6})\\b").find(l.address ?: "")
        return m?.groupValues?.get(1)
    }

    /** Distinct, non-blank cities across the loaded locations. */
    fun distinctCities(): List<String> =
        _ui.value.locations.mapNotNull { it.city?.takeIf { c -> c.isNotBlank() } }.distinct()
            .sortedWith(CityNameOrder())

    /** Locations in the chosen city (or all if none). */
    fun cityScoped(): List<CmsLocation> {
        val s = _ui.value
        // With no city picked, every loaded location is in scope.
        val c = s.selectedCity ?: return s.locations
        // The match ignores case, and a location whose city is null never matches a picked city.
        return s.locations.filter { it.city.equals(c, ignoreCase = true) }
    }

    /** (min,max) slot price across the city-scoped locations. */
    fun priceBounds(): Pair<Int, Int>? {
        // Unpriced locations are skipped, so prices 400, 250 and 900 give (250, 900); with none
        // priced the result is null.
        val prices = cityScoped().mapNotNull { slotPriceOf(it) }
        if (prices.isEmpty()) return null
        return prices.min() to prices.max()
    }

    /** City-scoped locations passing every filter, the price range and the search. */
    fun filteredLocations(): List<CmsLocation> {
        // An empty filter set means no restriction; once a set has values, a location whose field
        // is null is dropped. Set membership is case-sensitive, while the search below ignores
        // case.
        val s = _ui.value
        val scoped = cityScoped()
        return scoped.filter { l ->
            (s.fLocality.isEmpty() || (l.locality != null && l.locality in s.fLocality)) &&
            (s.fPincode.isEmpty() || (pincodeOf(l)?.let { it in s.fPincode } == true)) &&
            (s.fDisplay.isEmpty() || (l.displayType != null && l.displayType in s.fDisplay)) &&
            (s.fInstall.isEmpty() || (l.installationType != null && l.installationType in s.fInstall)) &&
            (s.fVenue.isEmpty() || (l.venueType != null && l.venueType in s.fVenue)) &&
            matchesPrice(l, s) &&
            (s.searchQuery.isBlank() || listOfNotNull(l.name, l.city, l.locality, l.address)
                .any { it.contains(s.searchQuery, ignoreCase = true) })
        }
    }

    /** Unpriced locations are never excluded by the price range. */
    private fun matchesPrice(l: CmsLocation, s: CmsBookingUiState): Boolean {
        // Both ends of the range are inclusive, so priceLo 300 keeps a location priced exactly
        // 300.
        if (s.priceLo == null && s.priceHi == null) return true
        val p = slotPriceOf(l) ?: return true
        if (s.priceLo != null && p < s.priceLo) return false
        if (s.priceHi != null && p > s.priceHi) return false
        return true
    }

    fun goToStep(step: Int) = update(GoToBookingStep(step))

    // ─── Date helpers ──────────────────────────────────────────────────────
    private val dateFmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply {
        // The formatter and the calendar both use UTC, so parsing, stepping a day and formatting
        // agree and no date is skipped or repeated around clock changes.
        timeZone = java.util.TimeZone.getTimeZone("UTC")
    }

    /** All dates from startDate..endDate inclusive (single date when no end chosen). */
    fun datesInRange(): List<String> {
        val s = _ui.value
        // No start date gives an empty list.
        val start = s.startDate ?: return emptyList()
        val end = s.endDate ?: start
        return try {
            val cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
            // These returns leave the whole function, and a malformed date makes parse throw and
            // falls to the catch, giving a single start date.
            cal.time = dateFmt.parse(start) ?: return listOf(start)
            val endD = dateFmt.parse(end) ?: return listOf(start)
            val out = mutableListOf<String>()
            var guard = 0
            // The guard caps the list at 60 dates, so a range of 90 days yields only its first 60.
            // An end before the start yields an empty list.
            while (!cal.time.after(endD) && guard < 60) {
                out.add(dateFmt.format(cal.time))
                cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
                guard++
            }
            out
        } catch (_: Exception) { listOf(start) }
    }

    fun setDateRange(start: String, end: String) {
        update(SelectDateRange(start, end))
        // Only the start date is fetched here; other dates load when setActiveDate picks them.
        loadTimeslotsForDate(start)
    }

    fun setActiveDate(date: String) {
        update(SelectActiveDate(date))
        // Checks the cache after the update, and fetches only dates not loaded yet, so returning
        // to a date keeps its slots.
        if (!_ui.value.slotsByDate.containsKey(date)) loadTimeslotsForDate(date)
    }

    fun setBookingType(type: String) = update(SelectBookingType(type))
    fun setPlays(plays: Int) = update(SetPlaysPerSlot(plays))

    fun toggleActiveSlot(time: String) {
        // Ignored when no date is active.
        val date = _ui.value.activeDate ?: return
        update(ToggleSlotOnDate(date, time))
    }

    /**
     * A map of one date with two times and another with none gives 2 slots here and 1 day below.
     */
    fun totalSelectedSlots(): Int = _ui.value.selectedSlotsByDate.values.sumOf { it.size }
    fun selectedDaysCount(): Int = _ui.value.selectedSlotsByDate.count { it.value.isNotEmpty() }

    /** Loads the timeslots of the selected walls for [date]. */
    fun loadTimeslotsForDate(date: String) {
        val s = _ui.value
        // With no walls picked, nothing is fetched and no loading state is set.
        if (s.selectedWallIds.isEmpty()) return
        update(TimeslotsLoading(date))
        viewModelScope.launch {
            try {
                // The walls and booking type come from the snapshot taken before the launch, so
                // the request matches the state at call time.
                val cmsIds = s.selectedWallIds.joinToString(",")
                val resp = api.getTimeslots(date, cmsIds, type = s.bookingType)
                if (resp.isSuccessful) {
                    // Results are keyed by date, so requests for several dates can be in flight at
                    // once.
                    update(TimeslotsLoaded(date, resp))
                } else {
                    update(TimeslotsRefused(this@CmsBookingViewModel, resp))
                }
            } catch (e: Exception) {
                update(TimeslotsLoadFailed(e))
            }
        }
    }

    /** Estimated amount: dedicated = Σprice; shared = Σ max(1, round(price/baseSec × videoDuration × plays)). */
    fun estimatedAmount(): Double {
        val s = _ui.value
        var total = 0.0
        s.selectedSlotsByDate.forEach { (date, times) ->
            val slots = s.slotsByDate[date] ?: return@forEach
            for (t in times) {
                val slot = slots.firstOrNull { it.time == t } ?: continue
                // Any booking type other than "shared" adds the full slot price.
                total += if (s.bookingType == "shared") {
                    val baseSec = (s.slotMinutes * 60).toDouble()
                    // With slotMinutes 1, price 120, a 15-second video and 2 plays, 120 / 60 × 15
                    // × 2 = 60. A missing duration counts as 0, so each slot still adds the floor
                    // of 1.
                    Math.max(1.0, Math.round((slot.price / baseSec) * (s.videoDuration ?: 0) * s.plays).toDouble())
                } else slot.price
            }
        }
        return total
    }

    // ─── Upload (10s–500MB) ────────────────────────────────────────────────
    fun uploadVideo(context: android.content.Context, uri: android.net.Uri) {
        val dur = com.draronex.customerapp.utils.CmsUploads.videoDurationSeconds(context, uri)
        // An unknown duration or size does not block the upload; only a measured duration under 10
        // or a size over 524,288,000 bytes is refused.
        if (dur != null && dur < 10) { update(VideoTooShort); return }
        val size = com.draronex.customerapp.utils.CmsUploads.fileSize(context, uri)
        if (size != null && size > 500L * 1024 * 1024) { update(VideoTooLarge); return }

        update(VideoUploading)
        // The coroutine body is the UploadBookingVideo object, which gets the measured duration,
        // this view model and the source uri.
        viewModelScope.launch(block = UploadBookingVideo(dur, this, context, uri))
    }

    // ─── Booking requests + quote ──────────────────────────────────────────
    private fun slotsByDateForRequest(): Map<String, List<String>> =
        _ui.value.selectedSlotsByDate.filterValues { it.isNotEmpty() }.mapValues { it.value.sorted() }

    private fun buildOrderRequest(): com.draronex.customerapp.network.dto.CmsRazorpayOrderRequest {
        val s = _ui.value; val sbd = slotsByDateForRequest()
        // Keys are yyyy-MM-dd strings, so string order is date order; with no selected slots,
        // slotDate and slotTimes are both null.
        val firstDate = sbd.keys.sorted().firstOrNull()
        return com.draronex.customerapp.network.dto.CmsRazorpayOrderRequest(
            slotDate = firstDate,
            slotTimes = firstDate?.let { sbd[it] },
            startDate = s.startDate, endDate = s.endDate, slotsByDate = sbd,
            videoId = s.videoId, locations = s.selectedWallIds.toList(),
            bookingType = s.bookingType,
            plays = if (s.bookingType == "shared") s.plays else null
        )
    }

    /**
     * Same slot map and first-date logic as buildOrderRequest; startPayment calls it after the
     * order reply arrives and keeps the result in pendingRequest.
     */
    private fun buildBookingRequest(): com.draronex.customerapp.network.dto.CmsBookingRequest {
        val s = _ui.value; val sbd = slotsByDateForRequest()
        val firstDate = sbd.keys.sorted().firstOrNull()
        return com.draronex.customerapp.network.dto.CmsBookingRequest(
            videoId = s.videoId, slotDate = firstDate,
            slotTimes = firstDate?.let { sbd[it] },
            startDate = s.startDate, endDate = s.endDate, slotsByDate = sbd,
            locations = s.selectedWallIds.toList(),
            bookingType = s.bookingType,
            plays = if (s.bookingType == "shared") s.plays else null
        )
    }

    /** Live quote from the backend for display. */
    fun fetchQuote() {
        // With no selected slots, no quote is requested and no loading state is set.
        if (totalSelectedSlots() == 0) return
        update(BookingQuoteLoading)
        viewModelScope.launch {
            try {
                // The quote is priced from the same request body used to create the order.
                val resp = api.getBookingQuote(buildOrderRequest())
                if (resp.isSuccessful) update(BookingQuoteLoaded(resp))
                else update(BookingQuoteRefused)
            } catch (_: Exception) { update(BookingQuoteFailed) }
        }
    }

    /**
     * Online pay: create a Razorpay order and stash the booking request. [paymentReady] then carries
     * the order to the checkout; success goes to [completeRazorpay], cancel/failure to [onPaymentFailed].
     */
    fun startPayment() {
        val s = _ui.value
        // Needs at least one slot, an uploaded video and at least one wall; otherwise only the
        // incomplete state is set.
        if (totalSelectedSlots() == 0 || s.videoId == null || s.selectedWallIds.isEmpty()) {
            update(BookingStepsIncomplete)
            return
        }
        update(PaymentOrderStarting)
        viewModelScope.launch {
            try {
                val orderResp = api.createRazorpayOrder(buildOrderRequest())
                val order = orderResp.body()
                // An order counts only with a 2xx reply carrying both orderId and keyId; otherwise
                // the possibly null body goes to the refusal transform.
                if (orderResp.isSuccessful && order?.orderId != null && order.keyId != null) {
                    pendingRequest = buildBookingRequest()
                    // The name falls back to userName when cmsName is blank, and a blank email is
                    // sent as null.
                    _paymentReady.value = CmsPaymentReady(
                        orderId = order.orderId,
                        amount = order.amount,
                        keyId = order.keyId,
                        name = SessionManager.cmsName.ifBlank { SessionManager.userName },
                        phone = SessionManager.userPhone,
                        email = SessionManager.userEmail.takeIf { it.isNotBlank() }
                    )
                    update(PaymentOrderReady)
                } else {
                    update(PaymentOrderRefused(order, this@CmsBookingViewModel, orderResp))
                }
            } catch (e: Exception) {
                update(PaymentOrderFailed(e))
            }
        }
    }

    /** Clears [paymentReady] once the checkout has been launched. */
    fun paymentLaunched() { _paymentReady.value = null }

    /** Razorpay success → verify the payment and book the pending request. */
    fun completeRazorpay(paymentId: String, orderId: String?, signature: String?) {
        // Without a stored request, for example after reset or onPaymentFailed, the checkout
        // result is ignored.
        val base = pendingRequest ?: return
        update(BookingPaymentVerifying)
        viewModelScope.launch(block = CmsBookingViewModelCompleteRazorpayClosure2(base, orderId, paymentId, signature, this))
    }

    /** Checkout failed / cancelled → drop the pending request. */
    fun onPaymentFailed(message: String) {
        // Clearing both makes hasPendingPayment false, so a late completeRazorpay does nothing.
        pendingRequest = null
        _paymentReady.value = null
        update(BookingPaymentFailed(message))
    }

    /** Cash / offline demo: books without the Razorpay checkout. */
    fun payDummy() {
        val s = _ui.value
        // Unlike startPayment, this check does not require selected walls, and it returns without
        // setting any state.
        if (totalSelectedSlots() == 0 || s.videoId == null) return
        update(DummyPaymentStarted)
        viewModelScope.launch {
            try {
                val base = buildBookingRequest()
                val resp = api.dummyPayment(base)
                val b = resp.body()
                // A 2xx reply whose success field is false or missing is treated as refused.
                if (resp.isSuccessful && b?.success == true) {
                    update(DummyPaymentBooked(b))
                } else {
                    update(DummyPaymentRefused(b, this@CmsBookingViewModel, resp))
                }
            } catch (e: Exception) {
                update(DummyPaymentFailed(e))
            }
        }
    }

    /** Reset to a fresh booking, keeping the configured slot length. */
    fun reset() {
        // loadConfig runs only in init, so the fetched slot length is carried over rather than
        // fetched again.
        _ui.value = CmsBookingUiState(slotMinutes = _ui.value.slotMinutes)
        pendingRequest = null
        _paymentReady.value = null
    }

    fun clearError() = update(ClearBookingError)

    fun loadMyBookings() {
        // Cleared in finally, so the flag drops on success, refusal and exception alike.
        _loadingBookings.value = true
        viewModelScope.launch {
            try {
                val resp = api.getMyBookings()
                if (resp.isSuccessful) _myBookings.value = resp.body()
            } catch (e: Exception) { Log.e("CmsBookingViewModel", "loadMyBookings", e) }
            finally { _loadingBookings.value = false }
        }
    }

    fun loadNotifications() {
        viewModelScope.launch {
            try {
                val resp = api.getMyNotifications()
                // Errors are dropped silently and the last notifications stay shown.
                if (resp.isSuccessful) _notifications.value = resp.body()
            } catch (_: Exception) {}
        }
    }

    fun markNotificationsRead() {
        viewModelScope.launch {
            try {
                // The reload runs whatever status the mark call returns; an exception skips it.
                api.markMyNotificationsRead()
                loadNotifications()
            } catch (_: Exception) {}
        }
    }

    internal fun errText(errBody: okhttp3.ResponseBody?, fallback: String): String = try {
        // Reading the body consumes it, so it can be parsed only once.
        val s = errBody?.string()
        // A blank body gives the fallback, and so does JSON without an "error" key or a body that
        // is not JSON; {"error":"Slot taken"} gives "Slot taken".
        if (s.isNullOrBlank()) fallback else org.json.JSONObject(s).optString("error", fallback)
    } catch (_: Exception) { fallback }
}
