/*
 * Holds a saved defect-system configuration as Gson parses it; every field has a default, so a
 * partial JSON object still maps.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectSystemConfigDto(
    @SerializedName("config_id")
    val config_id: Int? = null,

    @SerializedName("config_token")
    val config_token: String? = null,

    @SerializedName("source_order_id")
    val source_order_id: Int? = null,

    @SerializedName("board_ids")
    val board_ids: List<String> = emptyList(),

    @SerializedName("location_text")
    val location_text: String? = null,

    @SerializedName("wifi_ssid")
    val wifi_ssid: String? = null,

    @SerializedName("device_id")
    val device_id: String? = null
)
