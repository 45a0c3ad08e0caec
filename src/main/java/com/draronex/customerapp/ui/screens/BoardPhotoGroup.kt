package com.draronex.customerapp.ui.screens

// A group of photos that share the same stage label.
internal data class BoardPhotoGroup(
    val stageLabel: String,
    val images: List<String>,
)
