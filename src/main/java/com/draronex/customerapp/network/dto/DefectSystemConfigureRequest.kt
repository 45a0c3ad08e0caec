/*
 * Request body for configuring a defect system; the order ID, board IDs and the customer's Wi-Fi
 * credentials are mandatory.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectSystemConfigureRequest(
    @SerializedName("source_order_id")
    val source_order_id: Int,

    @SerializedName("board_ids")
    val board_ids: List<String>,

    @SerializedName("customer_wifi_ssid")
    val customer_wifi_ssid: String,

    @SerializedName("customer_wifi_password")
    val customer_wifi_password: String,

    @SerializedName("location_text")
    val location_text: String? = null,

    @SerializedName("device_id")
    val device_id: String? = null
)
