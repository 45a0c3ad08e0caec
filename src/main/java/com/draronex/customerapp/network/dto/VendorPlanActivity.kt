/*
 * One plan activity from snake_case JSON; id and status stay plain strings, and effortHours is
 * null when absent.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorPlanActivity(
    @SerializedName("activity_id")
    val activityId: String = "",
    val activity: String = "",
    @SerializedName("activity_status")
    val activityStatus: String = "",
    val note: String = "",
    @SerializedName("effort_hours")
    val effortHours: Double? = null
)
