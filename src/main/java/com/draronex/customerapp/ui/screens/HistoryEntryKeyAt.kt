/*
 * Maps a list index to a key by applying the key function to that item.
 */
package com.draronex.customerapp.ui.screens

class HistoryEntryKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
