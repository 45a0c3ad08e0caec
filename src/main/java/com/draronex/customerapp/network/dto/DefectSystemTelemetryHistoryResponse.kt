/*
 * Pairs a device id with its telemetry points; history defaults to an empty list instead of null.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectSystemTelemetryHistoryResponse(
    @SerializedName("device_id") val device_id: String? = null,
    val history: List<DefectTelemetryPointDto> = emptyList(),
)
