/*
 * Wraps the device list together with one voltage_threshold that applies to the whole set.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * If the devices key is missing, devices stays an empty list.
 */
data class DefectSystemDevicesResponse(
    val devices: List<DefectSystemDeviceDto> = emptyList(),
    @SerializedName("voltage_threshold") val voltage_threshold: Double? = null
)
