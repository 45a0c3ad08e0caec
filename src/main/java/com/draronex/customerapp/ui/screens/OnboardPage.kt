package com.draronex.customerapp.ui.screens

private data class OnboardPage(
    val emoji: String,
    val title: String,
    val desc: String,
)
