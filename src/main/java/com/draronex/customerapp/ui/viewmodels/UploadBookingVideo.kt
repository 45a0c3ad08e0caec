/*
 * Uploads the customer's chosen video and writes the outcome into the booking view model's state.
 * The multipart file part is built, and the API call made, on the IO dispatcher. Any exception
 * there ends uploading and shows the exception's message. A successful reply with a video id
 * stores the id, name and duration. Any other reply shows the server's error or errText's text.
 * Every path ends with uploading false.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri

import com.draronex.customerapp.network.dto.CmsVideoUploadResponse
import com.draronex.customerapp.utils.CmsUploads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

internal class UploadBookingVideo(
    private val duration: Int?,
    private val viewModel: CmsBookingViewModel,
    private val context: Context,
    private val uri: Uri
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val resp: Response<CmsVideoUploadResponse>
        try {
            // Build the multipart body and run the upload off the main thread.
            val part = withContext(Dispatchers.IO) {
                CmsUploads.videoPart(context, "video", uri)
            }
            // The duration goes as its own text part only when known; null sends no duration part.
            val durPart = duration?.let { CmsUploads.textPart(it.toString()) }
            resp = withContext(Dispatchers.IO) {
                viewModel.api.uploadVideo(part, durPart)
            }
        } catch (e: Exception) {
            viewModel.update { it.copy(uploading = false, error = e.message ?: "Network error") }
            // Returning here means resp, which is assigned only inside the try, is never read
            // unset.
            return
        }

        try {
            val body = resp.body()
            // A 2xx reply without a video id counts as a failure.
            if (resp.isSuccessful && body != null && body.videoId != null) {
                // Server values win; fall back to the file's display name and the local duration.
                viewModel.update {
                    it.copy(
                        uploading = false,
                        videoId = body.videoId,
                        videoName = body.originalName ?: CmsUploads.displayName(context, uri, "video"),
                        videoDuration = body.duration ?: duration,
                    )
                }
            } else {
                viewModel.update {
                    it.copy(
                        uploading = false,
                        error = body?.error ?: viewModel.errText(resp.errorBody(), "Upload failed")
                    )
                }
            }
        } catch (e: Exception) {
            viewModel.update { it.copy(uploading = false, error = e.message ?: "Network error") }
        }
    }
}
