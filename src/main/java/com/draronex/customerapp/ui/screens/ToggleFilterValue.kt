/*
 * Turns one filter value into a no-argument handler that passes it to onToggle.
 */
package com.draronex.customerapp.ui.screens

internal class ToggleFilterValue(
    private val onToggle: (String) -> Unit,
    private val value: String,
) : () -> Unit {
    override fun invoke() {
        onToggle(value)
    }
}
