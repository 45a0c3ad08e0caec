/*
 * Describes a named set of videos with optional time, date and weekday limits.
 */
package com.draronex.customerapp.network.dto

data class CmsProgram(
    val id: String = "",
    val name: String = "",
    val startTime: String? = null,
    val endTime: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val daysOfWeek: List<Int>? = null,
    val playDuration: String? = null,
    val videos: List<CmsProgramVideo> = emptyList()
)
