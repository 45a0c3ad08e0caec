package com.draronex.customerapp.network.dto

/** Schedule entry reported by CMS on program objects. */
data class CmsProgramSchedule(
    val start: String,
    val end: String,
    val startDate: String = "",
    val endDate: String = "",
    val daysOfWeek: List<Int> = emptyList(),
    val playDuration: String = "",
)
