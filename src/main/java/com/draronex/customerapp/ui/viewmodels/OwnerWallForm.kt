package com.draronex.customerapp.ui.viewmodels

/**
 * Form state for registering an owner's display.
 */
data class OwnerWallForm(
    /** Kind of display; defaults to "videoWall". */
    val displayKind: String = "videoWall",
    val name: String = "", val city: String = "", val locality: String = "", val pincode: String = "", val address: String = "",
    val installationType: String = "", val venueType: String = "", val displayType: String = "", val resolution: String = "",
    val widthFt: String = "", val heightFt: String = "",
    // Standee fields: type letter, screen size in inches and rotation.
    val standeeType: String = "A",
    val standeeInch: String = "43",
    val standeeRotation: String = "0",
    val modePublic: Boolean = false, val modePrivate: Boolean = true,
    val pricePerSecond: String = "0.1",
    val publicHours: Set<Int> = (6..23).toSet(),
    /**
     * Per-hour price overrides, keyed by hour. Empty by default.
     */
    val slotPricing: Map<Int, String> = emptyMap(),
    val screenCode: String = ""
)
