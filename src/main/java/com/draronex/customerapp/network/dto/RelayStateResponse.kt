/*
 * Relay state reply; the SerializedName annotations bind the snake_case JSON keys device_id and
 * relay_state to these properties.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class RelayStateResponse(
    @SerializedName("device_id")    val device_id: String? = null,
    @SerializedName("relay_state")  val relay_state: String? = null,
    val message: String? = null
)
