/*
 * One telemetry sample with voltage, current and power as nullable doubles, plus device and
 * receipt timestamps kept as raw strings.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectTelemetryPointDto(
    val voltage: Double? = null,
    val current: Double? = null,
    val power: Double? = null,
    @SerializedName("device_timestamp") val device_timestamp: String? = null,
    @SerializedName("received_at") val received_at: String? = null,
)
