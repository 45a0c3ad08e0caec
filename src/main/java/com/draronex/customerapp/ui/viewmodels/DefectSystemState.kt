/*
 * Holds one snapshot of screen state: a loading flag for each operation, device and order lists,
 * the chosen order and boards, form inputs, messages, telemetry history for one chosen device, and
 * relay states. All properties are val, so each change builds a new instance, for example through
 * copy.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.DefectSystemDeviceDto
import com.draronex.customerapp.network.dto.DefectTelemetryPointDto
import com.draronex.customerapp.network.dto.OpsOrder
import com.draronex.customerapp.repository.DefectSystemRepository

/**
 * The defaults describe an idle start: nothing loading, empty lists and sets, no selection, and
 * null for unset optional values. The ESP32 URL starts from the repository default, and the
 * refresh countdown starts at 60.
 */
data class DefectSystemState(
    val devicesLoading: Boolean = false,
    val configuring: Boolean = false,
    val pushingToEsp32: Boolean = false,
    val syncingBackend: Boolean = false,
    val devices: List<DefectSystemDeviceDto> = emptyList(),
    val orders: List<OpsOrder> = emptyList(),
    val ordersLoading: Boolean = false,
    val selectedOrder: OpsOrder? = null,
    val selectedBoardIds: Set<String> = emptySet(),
    val customerWifiSsid: String = "",
    val customerWifiPassword: String = "",
    val locationText: String = "",
    val deviceId: String = "",
    val esp32BaseUrl: String = DefectSystemRepository.DEFAULT_ESP32_BASE_URL,
    val voltageThreshold: Double? = null,
    val configToken: String? = null,
    val backendRegisterUrl: String? = null,
    val backendTelemetryUrl: String? = null,
    val backendIngestToken: String? = null,
    val infoMessage: String? = null,
    val errorMessage: String? = null,
    val devicesError: String? = null,
    val selectedDeviceForDetails: DefectSystemDeviceDto? = null,
    val telemetryHistory: List<DefectTelemetryPointDto> = emptyList(),
    val historyLoading: Boolean = false,
    val historyError: String? = null,
    val autoRefreshSecondsLeft: Int = 60,
    // Relay control
    val relayStates: Map<String, String> = emptyMap(),
    val relayToggling: Set<String> = emptySet()
)
