package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri
import com.draronex.customerapp.utils.CmsUploads
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

internal class ProgramMediaParts(
    private val uris: List<Uri>,
    private val offsets: List<Long>,
    private val context: Context,
    private val model: CmsOwnerViewModel,
    private val totalBytes: Long,
) : suspend (CoroutineScope) -> List<MultipartBody.Part> {
    /**
     * offsets needs one entry per uri. For example, files of 100 and 300 bytes give offsets 0 and
     * 100 and a total of 400, so 50 bytes into the second file reports 150/400 = 0.375.
     */
    override suspend fun invoke(scope: CoroutineScope): List<MultipartBody.Part> = uris.mapIndexed { i, uri ->
        val base = offsets[i]
        // Images go through the image upload path; everything else is sent as a video.
        // Progress is reported across all files, offset by the bytes of the files before this one.
        if (CmsUploads.mimeType(context, uri, "").startsWith("image/")) {
            // Images also use the "video" part name; only the encoding path differs.
            CmsUploads.imagePartWithProgress(context, "video", uri) { written, _ ->
                val combined = base + written
                // coerceIn keeps progress within 0..1 when a file turns out larger than its
                // counted size, for example when its size was counted as 0.
                model._uploadProgress.value = (combined.toFloat() / totalBytes).coerceIn(0f, 1f)
            }
        } else {
            CmsUploads.videoPartWithProgress(context, "video", uri) { written, _ ->
                val combined = base + written
                model._uploadProgress.value = (combined.toFloat() / totalBytes).coerceIn(0f, 1f)
            }
        }
    }
}
