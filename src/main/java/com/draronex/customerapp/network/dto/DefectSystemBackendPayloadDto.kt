/*
 * Holds backend settings nested in a configure response, which Gson reads from the snake_case JSON
 * keys.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectSystemBackendPayloadDto(
    @SerializedName("register_url")
    val register_url: String? = null,

    @SerializedName("telemetry_url")
    val telemetry_url: String? = null,

    @SerializedName("ingest_token")
    val ingest_token: String? = null,

    @SerializedName("voltage_threshold")
    val voltage_threshold: Double? = null
)
