/*
 * Groups three display strings, an emoji, title and description, per page.
 */
package com.draronex.customerapp.ui.screens

internal data class OnboardPage(
    val emoji: String,
    val title: String,
    val desc: String,
)
