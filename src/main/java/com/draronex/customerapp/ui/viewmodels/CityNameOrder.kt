/*
 * Compares lower-cased copies with compareValues, so "Abc" and "abc" rank equal.
 */
package com.draronex.customerapp.ui.viewmodels

/** Orders city names case-insensitively. */
class CityNameOrder : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(a.lowercase(), b.lowercase())
}
