package com.draronex.customerapp.ui.screens

import androidx.compose.runtime.MutableState

/** Clears the city query, closes the suggestions and reports that no city is picked. */
internal class ClearCityQuery(
    private val onPick: (String?) -> Unit,
    private val query: MutableState<String>,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        query.value = ""
        open.value = false
        onPick(null)
    }
}
