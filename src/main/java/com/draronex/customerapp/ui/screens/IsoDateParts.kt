/*
 * Data class holding three strings, dow, dayNum and friendly, compared by value.
 */
package com.draronex.customerapp.ui.screens

internal data class IsoDateParts(val dow: String, val dayNum: String, val friendly: String)
