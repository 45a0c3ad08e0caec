package com.draronex.customerapp.ui.screens

// A group of photos that share the same stage label.
private data class BoardPhotoGroup(
    val stageLabel: String,
    val images: List<String>,
)
