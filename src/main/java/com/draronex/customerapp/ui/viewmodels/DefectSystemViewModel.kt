/*
 * Holds one observable state for the defect-system screens and changes it only through
 * copy-and-update, so each method publishes a new immutable snapshot. Order and board choices feed
 * the configure step, which checks the form, pushes Wi-Fi and a composed location string to the
 * ESP32, and only after that push succeeds starts a time-limited backend sync; a successful sync
 * then reloads the devices. The device list is loaded on demand and also by a one-second countdown
 * loop that reloads silently each time it reaches zero. Relay toggles change the shared relay map
 * at once and mark the device in-flight, so reloads skip that device until its call ends.
 * Telemetry history loads when a device is picked for details.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.dto.DefectSystemConfigureRequest
import com.draronex.customerapp.network.dto.DefectSystemDeviceDto
import com.draronex.customerapp.network.dto.DefectSystemEsp32PayloadDto
import com.draronex.customerapp.network.dto.OpsOrder
import com.draronex.customerapp.network.dto.OpsOrderBoard
import com.draronex.customerapp.repository.DefectSystemRepository
import com.draronex.customerapp.utils.toUserMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

/**
 * ViewModel for the defect-system screens.
 *
 * Customer flow:
 * 1) Load the customer's orders that have boards.
 * 2) Select an order and its boards.
 * 3) Configure selected boards by pushing Wi-Fi and order payload to the ESP32.
 * 4) Sync the configuration to the backend if internet is available.
 *
 * Monitor flow:
 * 1) Refresh devices every minute.
 * 2) Toggle relays with an optimistic update.
 */
class DefectSystemViewModel(
    internal val repo: DefectSystemRepository = DefectSystemRepository()
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, and screens read the read-only view below. Every
     * write goes through update, so coroutines that finish at the same time don't drop each
     * other's changes.
     */
    private val _state = MutableStateFlow(DefectSystemState())
    val state: StateFlow<DefectSystemState> = _state

    /** Auto-refresh job — fires every ~minute. */
    private var autoRefreshJob: Job? = null

    /**
     * Orders load only while the list is empty and devices only while none are held, so repeated
     * screen entries don't refetch, while force reloads both. Auto-refresh starts together with
     * the device load, and because startAutoRefresh cancels the previous job, a forced call
     * restarts the countdown at 60 rather than adding a second loop.
     */
    fun bootstrap(force: Boolean = false) {
        val cur = _state.value
        if (force || cur.orders.isEmpty()) loadCustomerOrders()
        if (force || cur.devices.isEmpty()) {
            refreshDevices()
            startAutoRefresh()
        }
    }

    /**
     * The spinner flag is set before the call and cleared on both outcomes. On failure the
     * previous order list is left in place and only the error text changes.
     */
    fun loadCustomerOrders() {
        viewModelScope.launch {
            _state.update { it.copy(ordersLoading = true) }
            runCatching { repo.getCustomerOrders() }
                .onSuccess { orders ->
                    val withBoards = orders.filter { it.boards.isNotEmpty() }
                    _state.update {
                        it.copy(
                            ordersLoading = false,
                            orders = withBoards
                        )
                    }
                }
                .onFailure { err ->
                    _state.update {
                        it.copy(
                            ordersLoading = false,
                            errorMessage = err.toUserMessage("Couldn't load your orders. Please try again.")
                        )
                    }
                }
        }
    }

    /**
     * Selecting an order preselects all of its boards, keyed by boardKey. These are the same keys
     * toggleBoardSelection flips and configureSelectedSetup sends, and any selection from an
     * earlier order is replaced rather than merged.
     */
    fun selectOrder(order: OpsOrder) {
        _state.update {
            it.copy(
                selectedOrder = order,
                selectedBoardIds = order.boards.map { b -> boardKey(b) }.toSet(),
                errorMessage = null
            )
        }
    }

    fun toggleBoardSelection(boardId: String) {
        _state.update { prev ->
            val next = prev.selectedBoardIds.toMutableSet()
            // add returns false when the key is already present, so a single call flips
            // membership: an absent key is added and a present key is removed.
            if (!next.add(boardId)) next.remove(boardId)
            prev.copy(
                selectedBoardIds = next,
                errorMessage = null
            )
        }
    }

    // ── Auto-refresh (every minute) ────────────────────────────────────────

    /**
     * Starts (or restarts) the background auto-refresh loop.
     */
    fun startAutoRefresh() {
        // Cancelling before launching keeps at most one loop referenced by this field.
        autoRefreshJob?.cancel()
        autoRefreshJob = viewModelScope.launch {
            // The count is published before each one-second wait, so the UI shows 60, 59 … 1.
            // After the sixtieth wait it hits 0, a silent reload is launched and the count resets
            // to 60 without 0 ever being shown. The reload runs in its own coroutine, so the
            // countdown keeps ticking during the network call.
            var countdown = 60
            while (isActive) {
                _state.update { it.copy(autoRefreshSecondsLeft = countdown) }
                delay(1_000L)
                countdown--
                if (countdown <= 0) {
                    silentRefreshDevices()
                    countdown = 60
                }
            }
        }
    }

    /**
     * Clearing the field leaves a later startAutoRefresh with nothing to cancel.
     */
    fun stopAutoRefresh() {
        autoRefreshJob?.cancel()
        autoRefreshJob = null
    }

    override fun onCleared() {
        super.onCleared()
        stopAutoRefresh()
    }

    /** Refresh without showing loading spinner — used by auto-refresh. */
    private fun silentRefreshDevices() {
        // Unlike refreshDevices, this never sets devicesLoading and doesn't clear devicesError
        // first. A background failure only replaces the error text, and the current device list
        // stays on screen.
        viewModelScope.launch {
            runCatching { repo.getDefectSystemDevices() }
                .onSuccess { resp ->
                    _state.update {
                        it.copy(
                            devices = resp.devices,
                            voltageThreshold = resp.voltage_threshold,
                            devicesError = null,
                            // Merge server relay state but don't overwrite an in-flight toggle
                            relayStates = mergeRelayStates(it.relayStates, resp.devices)
                        )
                    }
                }
                .onFailure { err ->
                    _state.update {
                        it.copy(devicesError = err.toUserMessage("Couldn't refresh your devices."))
                    }
                }
        }
    }

    // ── Devices monitor ───────────────────────────────────────────────────────

    fun refreshDevices() {
        viewModelScope.launch {
            _state.update { it.copy(devicesLoading = true, devicesError = null) }
            runCatching { repo.getDefectSystemDevices() }
                .onSuccess { resp ->
                    _state.update {
                        // The relay map is merged rather than replaced, so an optimistic toggle
                        // still in flight keeps its local value.
                        it.copy(
                            devicesLoading = false,
                            devices = resp.devices,
                            voltageThreshold = resp.voltage_threshold,
                            devicesError = null,
                            relayStates = mergeRelayStates(it.relayStates, resp.devices)
                        )
                    }
                }
                .onFailure { err ->
                    _state.update {
                        it.copy(
                            devicesLoading = false,
                            devicesError = err.toUserMessage("Couldn't load your devices. Please try again.")
                        )
                    }
                }
        }
    }

    /**
     * Merges server relay states into current local map, but skips any
     * device that is currently being toggled (in-flight).
     */
    private fun mergeRelayStates(
        current: Map<String, String>,
        devices: List<DefectSystemDeviceDto>
    ): Map<String, String> {
        // The in-flight set is read from the live state when the merge runs, not from the snapshot
        // passed in. Because merged starts as a copy of current, devices the server no longer
        // returns keep their old entries. Example: current {A:on}, toggling {A}, server reports A
        // off and B on, giving {A:on, B:on}. Devices without an id are skipped, and a missing
        // relay_state counts as off.
        val toggling = _state.value.relayToggling
        val merged = current.toMutableMap()
        devices.forEach { d ->
            val id = d.device_id ?: return@forEach
            if (id !in toggling) {
                merged[id] = d.relay_state ?: "off"
            }
        }
        return merged
    }

    fun toggleRelay(deviceId: String) {
        // A device with no entry in the map is treated as off, so its first toggle sends "on".
        val current = _state.value.relayStates[deviceId] ?: "off"
        val next = if (current == "on") "off" else "on"

        // Optimistic UI update + mark as in-flight
        _state.update {
            // The device is marked in-flight in the same update as the optimistic value, so any
            // reload that finishes while the call runs leaves this entry alone.
            it.copy(
                relayStates = it.relayStates + (deviceId to next),
                relayToggling = it.relayToggling + deviceId
            )
        }

        // On failure the value read before the toggle is written back along with an error. On
        // success the optimistic value simply stays. In both cases the in-flight mark is removed
        // afterwards, so later reloads may overwrite the entry again.
        viewModelScope.launch {
            runCatching { repo.setRelayState(deviceId, next) }
                .onFailure { err ->
                    // Roll back optimistic update on failure
                    _state.update {
                        it.copy(
                            relayStates = it.relayStates + (deviceId to current),
                            devicesError = err.toUserMessage("Couldn't switch the sign. Please try again.")
                        )
                    }
                }
            // Clear in-flight flag (success or failure)
            _state.update { it.copy(relayToggling = it.relayToggling - deviceId) }
        }
    }

    // ── Configure ─────────────────────────────────────────────────────────────

    fun updateWifiSsid(value: String)      { _state.update { it.copy(customerWifiSsid = value, errorMessage = null) } }
    /**
     * Each form setter also clears errorMessage, so a validation error disappears as soon as the
     * user edits a field.
     */
    fun updateWifiPassword(value: String)  { _state.update { it.copy(customerWifiPassword = value, errorMessage = null) } }
    fun updateLocationText(value: String)  { _state.update { it.copy(locationText = value, errorMessage = null) } }
    fun updateDeviceId(value: String)      { _state.update { it.copy(deviceId = value, errorMessage = null) } }
    fun updateEsp32BaseUrl(value: String)  { _state.update { it.copy(esp32BaseUrl = value, errorMessage = null) } }

    /**
     * The state is read once, so validation and both payloads use the same values even if fields
     * change while the coroutine runs. Board ids are sorted into a stable order. The checks stop
     * at the first failure in this order: order, boards, SSID, password. Only the SSID is trimmed
     * before its check; the password is sent unchanged. A blank location or device id becomes
     * null.
     */
    fun configureSelectedSetup() {
        val snapshot = _state.value
        val selectedOrder = snapshot.selectedOrder
        val orderId = selectedOrder?.orderId
        val boardIds = snapshot.selectedBoardIds.toList().sorted()
        val wifi = snapshot.customerWifiSsid.trim()
        val wifiPass = snapshot.customerWifiPassword
        val location = snapshot.locationText.trim().takeIf { it.isNotBlank() }
        val deviceId = snapshot.deviceId.trim().takeIf { it.isNotBlank() }
        val esp32Url = snapshot.esp32BaseUrl.trim()

        if (orderId == null) {
            _state.update { it.copy(infoMessage = null, errorMessage = "Select an order") }
            return
        }
        if (boardIds.isEmpty()) {
            _state.update { it.copy(infoMessage = null, errorMessage = "Select at least one sign") }
            return
        }
        if (wifi.isBlank()) {
            _state.update { it.copy(infoMessage = null, errorMessage = "Enter customer Wi-Fi SSID") }
            return
        }
        if (wifiPass.isBlank()) {
            _state.update { it.copy(infoMessage = null, errorMessage = "Enter customer Wi-Fi password") }
            return
        }

        viewModelScope.launch {
            // configuring covers the whole operation, while pushingToEsp32 stays false until the
            // device call actually starts.
            _state.update { it.copy(configuring = true, pushingToEsp32 = false, errorMessage = null, infoMessage = null) }

            val backendRequest = DefectSystemConfigureRequest(
                source_order_id = orderId,
                board_ids = boardIds,
                customer_wifi_ssid = wifi,
                customer_wifi_password = wifiPass,
                location_text = location,
                device_id = deviceId
            )

            // The joined board list is cut to 240 characters, which can split an id, and the whole
            // string is cut to 512. Example: location "Hall", order 42, boards b1 and b2 give
            // "Hall|order:42|boards:b1,b2". With no location it starts at "order:", and a blank
            // board part is left out along with its separator.
            val boardsPart = boardIds.joinToString(",").take(240).takeIf { it.isNotBlank() }?.let { "boards:$it" } ?: ""
            val orderAndBoards = "order:${orderId}${if (boardsPart.isBlank()) "" else "|${boardsPart}"}"
            val locationWithOrder = if (location.isNullOrBlank()) orderAndBoards else "$location|${orderAndBoards}"
            val espLocation = if (locationWithOrder.length > 512) locationWithOrder.take(512) else locationWithOrder

            val espPayload = DefectSystemEsp32PayloadDto(
                ssid = wifi,
                password = wifiPass,
                order_id = orderId.toString(),
                location = espLocation
            )

            // The backend sync is only reached from onSuccess, so a failed device push never sends
            // anything to the server. Both flags are cleared on either outcome.
            runCatching {
                _state.update { it.copy(pushingToEsp32 = true) }
                repo.pushConfigToEsp32(espPayload, baseUrl = esp32Url)
            }.onSuccess { espResponse ->
                _state.update {
                    it.copy(
                        configuring = false,
                        pushingToEsp32 = false,
                        errorMessage = null,
                        infoMessage = "ESP32 configured. Response: $espResponse"
                    )
                }
                // Fire-and-forget backend sync with short timeout
                syncConfigurationToBackend(backendRequest)
            }.onFailure { err ->
                _state.update {
                    it.copy(
                        configuring = false,
                        pushingToEsp32 = false,
                        infoMessage = null,
                        errorMessage = err.toUserMessage("Couldn't reach the device. Make sure your phone is connected to the device's Wi-Fi and try again.")
                    )
                }
            }
        }
    }

    /**
     * There are three outcomes. An HttpException shows the refusal and stops. A timeout, or any
     * other exception, turns into null and shows the pending message. A response stores the token
     * and URLs and then reloads devices. syncingBackend is cleared on every path.
     */
    private fun syncConfigurationToBackend(request: DefectSystemConfigureRequest) {
        viewModelScope.launch {
            _state.update { it.copy(syncingBackend = true) }
            val resp = runCatching {
                // BackendConfigureCall is the block withTimeoutOrNull runs. If it hasn't finished
                // within BACKEND_SYNC_TIMEOUT_MS (8 seconds), the result is null rather than an
                // exception.
                withTimeoutOrNull(
                    BACKEND_SYNC_TIMEOUT_MS,
                    BackendConfigureCall(this@DefectSystemViewModel, request)
                )
            }.getOrElse { err ->
                // The server answered and refused the configuration: no later sync will send it
                if (err is HttpException) {
                    _state.update {
                        it.copy(
                            syncingBackend = false,
                            infoMessage = null,
                            errorMessage = err.toUserMessage("ESP32 configured, but the server refused the configuration.")
                        )
                    }
                    return@launch
                }
                null
            }

            // Null here covers both the timeout and non-HTTP failures such as having no
            // connection, which is why the message reports a pending sync instead of an error.
            if (resp == null) {
                _state.update {
                    it.copy(
                        syncingBackend = false,
                        errorMessage = null,
                        infoMessage = "ESP32 configured. Server sync pending until internet is available."
                    )
                }
                return@launch
            }

            // Each response field is optional, so a missing config or backend_payload leaves the
            // matching state field null.
            _state.update {
                it.copy(
                    syncingBackend = false,
                    configToken = resp.config?.config_token,
                    backendRegisterUrl = resp.backend_payload?.register_url,
                    backendTelemetryUrl = resp.backend_payload?.telemetry_url,
                    backendIngestToken = resp.backend_payload?.ingest_token,
                    errorMessage = null,
                    infoMessage = "ESP32 configured and server synced successfully."
                )
            }
            // A full reload with the spinner follows, so the freshly configured device appears in
            // the monitor list.
            refreshDevices()
        }
    }

    // ── History ───────────────────────────────────────────────────────────────

    fun selectDeviceForDetails(device: DefectSystemDeviceDto?) {
        // The old history is cleared straight away. historyLoading is true only for a device with
        // a non-blank id, which matches whether a load is actually started. Passing null just
        // closes the details.
        _state.update {
            it.copy(
                selectedDeviceForDetails = device,
                telemetryHistory = emptyList(),
                historyLoading = !device?.device_id.isNullOrBlank(),
                historyError = null
            )
        }
        if (device != null) {
            // A null id becomes an empty string, which loadTelemetryHistory ignores, matching the
            // false loading flag set above.
            loadTelemetryHistory(device.device_id ?: "")
        }
    }

    fun loadTelemetryHistory(deviceId: String) {
        // A blank id returns without touching state. Otherwise the newest fetch result replaces
        // the whole history list, requesting at most 300 entries.
        if (deviceId.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(historyLoading = true, historyError = null) }
            runCatching { repo.getDefectSystemDeviceTelemetry(deviceId, limit = 300) }
                .onSuccess { response ->
                    _state.update {
                        it.copy(
                            historyLoading = false,
                            telemetryHistory = response.history,
                            historyError = null
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            historyLoading = false,
                            historyError = error.toUserMessage("Couldn't load the device's history. Please try again.")
                        )
                    }
                }
        }
    }

    companion object {
        /** Refresh interval in milliseconds — 60 seconds. */
        private const val AUTO_REFRESH_INTERVAL_MS = 60_000L

        /** Backend sync timeout — ESP32 config is already done at this point. */
        private const val BACKEND_SYNC_TIMEOUT_MS  = 8_000L

        /**
         * A non-blank boardId is used as is; otherwise the key falls back to the board's index,
         * e.g. a null boardId with boardIndex 3 gives "board_idx_3". These keys become board_ids
         * for the backend and part of the ESP32 location string.
         */
        fun boardKey(board: OpsOrderBoard): String =
            board.boardId?.takeIf { it.isNotBlank() } ?: "board_idx_${board.boardIndex}"
    }
}
