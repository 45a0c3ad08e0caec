/*
 * Wraps the configure reply: a message, the saved config, and the esp32 and backend payload
 * objects, each nullable when missing.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectSystemConfigureResponse(
    val message: String? = null,
    val config: DefectSystemConfigDto? = null,
    @SerializedName("esp32_payload")
    val esp32_payload: DefectSystemEsp32PayloadDto? = null,
    @SerializedName("backend_payload")
    val backend_payload: DefectSystemBackendPayloadDto? = null
)
