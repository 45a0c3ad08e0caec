/*
 * When invoked, looks up each URI's byte size in order and uses 0 where fileSize returns null, so
 * each result index matches its URI.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri
import com.draronex.customerapp.utils.CmsUploads
import kotlinx.coroutines.CoroutineScope

internal class ProgramMediaSizes(
    private val uris: List<Uri>,
    private val context: Context,
) : suspend (CoroutineScope) -> List<Long> {
    override suspend fun invoke(scope: CoroutineScope): List<Long> =
        uris.map { CmsUploads.fileSize(context, it) ?: 0L }
}
