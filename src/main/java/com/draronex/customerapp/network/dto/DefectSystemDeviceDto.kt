/*
 * Holds one device record parsed by Gson from JSON, with each property bound to its snake_case key
 * through @SerializedName. status has no annotation, so it binds to the key that matches its field
 * name. Every parameter has a default, so Kotlin also emits a no-arg constructor, and keys missing
 * from the payload keep their defaults. The latest_* and baseline_* groups carry the same three
 * readings: voltage, current and power.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Fields default to null except board_ids (empty list), support_events_count (0) and relay_state
 * ("off").
 */
data class DefectSystemDeviceDto(
    @SerializedName("device_id") val device_id: String? = null,
    @SerializedName("source_order_id") val source_order_id: Int? = null,
    @SerializedName("board_ids") val board_ids: List<String> = emptyList(),
    @SerializedName("location_text") val location_text: String? = null,
    val status: String? = null,
    @SerializedName("first_seen_at") val first_seen_at: String? = null,
    @SerializedName("last_seen_at") val last_seen_at: String? = null,
    @SerializedName("customer_name") val customer_name: String? = null,
    @SerializedName("customer_business_name") val customer_business_name: String? = null,
    @SerializedName("source_order_stage") val source_order_stage: String? = null,
    // Base telemetry
    @SerializedName("latest_voltage") val latest_voltage: Double? = null,
    @SerializedName("latest_current") val latest_current: Double? = null,
    @SerializedName("latest_power") val latest_power: Double? = null,
    @SerializedName("latest_device_timestamp") val latest_device_timestamp: String? = null,
    @SerializedName("latest_received_at") val latest_received_at: String? = null,
    @SerializedName("support_events_count") val support_events_count: Int? = 0,
    @SerializedName("firmware_version") val firmware_version: String? = null,
    
    // Baseline
    @SerializedName("baseline_voltage") val baseline_voltage: Double? = null,
    @SerializedName("baseline_current") val baseline_current: Double? = null,
    @SerializedName("baseline_power") val baseline_power: Double? = null,
    @SerializedName("baseline_sample_count") val baseline_sample_count: Int? = null,
    @SerializedName("baseline_recorded_at") val baseline_recorded_at: String? = null,
    
    // Hardware state
    @SerializedName("relay_state") val relay_state: String? = "off"
)
