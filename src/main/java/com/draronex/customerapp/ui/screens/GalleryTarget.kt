/*
 * Pairs a board index with a stage label as one value.
 */
package com.draronex.customerapp.ui.screens

internal data class GalleryTarget(
    val boardIndex: Int,
    val stageLabel: String,
)
