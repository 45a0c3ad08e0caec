/*
 * Holds one immutable snapshot of a multi-step booking screen: loaded locations with their
 * filters, chosen walls, a date range with timeslots fetched per date, booking options, an
 * uploaded video, and the quote, payment and result fields.
 */
package com.draronex.customerapp.ui.viewmodels

import com.draronex.customerapp.network.dto.CmsBookingQuoteResponse
import com.draronex.customerapp.network.dto.CmsBookingResult
import com.draronex.customerapp.network.dto.CmsLocation
import com.draronex.customerapp.network.dto.CmsTimeslot

/**
 * Defaults give the starting state: step 1, nothing loaded or chosen, 60-minute slots, an
 * "exclusive" booking with one play. Each slot map is keyed by a date string. loadingSlotsForDate
 * holds a single date, so only one date's slot load is marked at a time.
 */
data class CmsBookingUiState(
    val step: Int = 1,
    val loadingLocations: Boolean = false,
    val locations: List<CmsLocation> = emptyList(),
    val selectedWallIds: Set<String> = emptySet(),
    val selectedCity: String? = null,
    val fLocality: Set<String> = emptySet(), val fPincode: Set<String> = emptySet(),
    val fDisplay: Set<String> = emptySet(), val fInstall: Set<String> = emptySet(),
    val fVenue: Set<String> = emptySet(),
    val priceLo: Int? = null, val priceHi: Int? = null,
    val searchQuery: String = "",
    val slotMinutes: Int = 60,
    val startDate: String? = null, val endDate: String? = null, val activeDate: String? = null,
    val slotsByDate: Map<String, List<CmsTimeslot>> = emptyMap(),
    val loadingSlotsForDate: String? = null,
    val selectedSlotsByDate: Map<String, Set<String>> = emptyMap(),
    val bookingType: String = "exclusive", val plays: Int = 1,
    val uploading: Boolean = false, val videoId: String? = null, val videoName: String? = null,
    val videoDuration: Int? = null,
    // Quote / result
    val quote: CmsBookingQuoteResponse? = null, val loadingQuote: Boolean = false,
    val paying: Boolean = false, val result: CmsBookingResult? = null, val error: String? = null,
)
