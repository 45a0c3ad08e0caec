/*
 * Turns a per-item content-type function into a per-index one by looking up the image item first.
 */
package com.draronex.customerapp.ui.screens

class HistoryImageContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
