package com.draronex.customerapp.network.dto

/**
 * Days and hours of public wall availability.
 *
 * - [days]: day indices 0..6; all days by default.
 * - [publicHours]: explicit list of hours when public is reachable; defaults to every hour in [6..23].
 * - [startHour] / [endHour]: the availability range as start and end hour.
 */
data class CmsWallAvailability(
    val days: List<Int> = listOf(0, 1, 2, 3, 4, 5, 6),
    val publicHours: List<Int> = (6..23).toList(),
    val startHour: Int = 6,
    val endHour: Int = 24,
)
