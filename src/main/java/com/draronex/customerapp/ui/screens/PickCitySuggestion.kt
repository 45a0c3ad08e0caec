package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

/** Puts the chosen city into the query, closes the suggestions and reports the pick. */
internal class PickCitySuggestion(
    private val city: String,
    private val onPick: (String?) -> Unit,
    private val query: MutableState<String>,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The query text is set and the list closed before onPick runs.
     */
    override fun invoke() {
        query.value = city
        open.value = false
        onPick(city)
    }
}
