/*
 * Bundles an ssid, password, order id and location, all nullable, into one Gson-mapped object;
 * order_id keeps its snake_case JSON key.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class DefectSystemEsp32PayloadDto(
    val ssid: String? = null,
    val password: String? = null,
    @SerializedName("order_id") val order_id: String? = null,
    val location: String? = null,
)
