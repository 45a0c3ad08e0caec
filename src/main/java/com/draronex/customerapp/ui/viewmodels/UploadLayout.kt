/*
 * Builds and sends a layout save request. Media items become "media" parts. Text is either
 * rendered to separate PNG parts or flattened together with all items into one JPEG composite.
 * Width, height and spec items go as JSON, with an optional replace id. Invoking it performs the
 * upload through the model's api and returns the raw Retrofit response.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import com.google.gson.Gson
import com.draronex.customerapp.network.dto.CmsLayoutItem
import com.draronex.customerapp.network.dto.CmsLayoutSaveResponse
import com.draronex.customerapp.network.dto.CmsLayoutSpec
import com.draronex.customerapp.utils.CmsLayoutCompositor
import com.draronex.customerapp.utils.CmsUploads
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

internal class UploadLayout(
    private val mediaItems: List<LayoutEditorItem>,
    private val hasVideo: Boolean,
    private val textItems: List<LayoutEditorItem>,
    private val context: Context,
    private val width: Int,
    private val height: Int,
    private val items: List<LayoutEditorItem>,
    private val specItems: List<CmsLayoutItem>,
    private val replaceId: String?,
    private val model: CmsOwnerViewModel,
    private val wallId: String,
    private val programId: String,
) : suspend (CoroutineScope) -> Response<CmsLayoutSaveResponse> {
    override suspend fun invoke(scope: CoroutineScope): Response<CmsLayoutSaveResponse> {
        val mediaParts = mediaItems.map { item ->
            val uri = item.uri
            // A URI takes precedence over a local file when an item has both.
            if (uri != null) CmsUploads.filePart(context, "media", uri)
            else {
                // error throws IllegalStateException, so one item with neither source aborts the
                // whole save.
                val f = item.file ?: error("Media item has no source")
                // For file sources the MIME comes only from the type field: anything other than
                // "video" is sent as JPEG.
                val mime = if (item.type == "video") "video/mp4" else "image/jpeg"
                CmsUploads.partFromFile("media", f, mime)
            }
        }
        val textParts: List<MultipartBody.Part>
        val compositePart: MultipartBody.Part?
        // With video, text is uploaded as separate PNG overlays; otherwise everything is flattened into one JPEG.
        if (hasVideo) {
            // Each text item gets its own PNG, drawn at the full layout width and height.
            textParts = textItems.map { t ->
                val f = CmsLayoutCompositor.renderTextPng(context, t, width, height)
                CmsUploads.partFromFile("text", f, "image/png")
            }
            compositePart = null
        } else {
            textParts = emptyList()
            // Flattening takes every item, not only media, so text ends up baked into the
            // composite image.
            val composite = CmsLayoutCompositor.flattenToJpeg(context, width, height, items)
            compositePart = CmsUploads.partFromFile("composite", composite, "image/jpeg")
        }
        val specJson = Gson().toJson(CmsLayoutSpec(width, height, specItems))
            .toRequestBody("application/json".toMediaTypeOrNull())
        // A null or blank id sends no replace part, so "  " behaves the same as null.
        val replaceBody = replaceId?.takeIf { it.isNotBlank() }
            ?.toRequestBody("text/plain".toMediaTypeOrNull())
        return model.api.saveLayout(
            wallId, programId, mediaParts, textParts, compositePart, specJson, replaceBody
        )
    }
}
