/*
 * Pairs a list of program IDs with string-keyed maps of CmsProgramSchedule values and video ID
 * lists.
 */
package com.draronex.customerapp.network.dto

data class CmsActiveProgramsRequest(
    val programIds: List<String>,
    val schedules: Map<String, CmsProgramSchedule>,
    val videoSelections: Map<String, List<String>>
)
