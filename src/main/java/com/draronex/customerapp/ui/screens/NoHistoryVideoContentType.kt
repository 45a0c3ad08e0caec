/*
 * A content-type function that returns null for every video, so all videos share one type.
 */
package com.draronex.customerapp.ui.screens

object NoHistoryVideoContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
