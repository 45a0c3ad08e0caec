package com.draronex.customerapp.network.dto

/** A program's schedule, sent with the active programs of a wall. */
data class CmsProgramSchedule(
    val start: String,
    val end: String,
    val startDate: String = "",
    val endDate: String = "",
    val daysOfWeek: List<Int> = emptyList(),
    val playDuration: String = "",
)
