/*
 * Builds OkHttp multipart parts and text bodies for uploads, streaming Uri content rather than
 * reading it into memory first. The image, video and file helpers differ only in their fallback
 * MIME type and in whether they report progress, and all of them go through uriPart. uriPart asks
 * the content resolver for the real type, size and display name, and falls back when a lookup
 * fails. The name, size and duration helpers can also be called alone, for checks before an
 * upload.
 */
package com.draronex.customerapp.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import java.io.File

/** Multipart pieces for the uploads (CMS media and KYC documents, vendor activity media), streamed from content Uris. */
object CmsUploads {

    fun imagePart(context: Context, field: String, uri: Uri): MultipartBody.Part =
        uriPart(context, field, uri, "image/jpeg", null)

    fun imagePartWithProgress(
        context: Context, field: String, uri: Uri, onProgress: (written: Long, total: Long) -> Unit,
    ): MultipartBody.Part = uriPart(context, field, uri, "image/jpeg", onProgress)

    fun videoPart(context: Context, field: String, uri: Uri): MultipartBody.Part =
        uriPart(context, field, uri, "video/mp4", null)

    fun videoPartWithProgress(
        context: Context, field: String, uri: Uri, onProgress: (written: Long, total: Long) -> Unit,
    ): MultipartBody.Part = uriPart(context, field, uri, "video/mp4", onProgress)

    fun filePart(context: Context, field: String, uri: Uri): MultipartBody.Part =
        uriPart(context, field, uri, "application/octet-stream", null)

    fun partFromFile(field: String, file: File, mime: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(field, file.name, file.asRequestBody(mime.toMediaTypeOrNull()))

    fun textPart(value: String): RequestBody = value.toRequestBody("text/plain".toMediaTypeOrNull())

    fun displayName(context: Context, uri: Uri, fallback: String): String =
        queryColumn(context, uri, OpenableColumns.DISPLAY_NAME) { getString(it) }?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment?.takeIf { uri.scheme == "file" }
            ?: fallback

    fun fileSize(context: Context, uri: Uri): Long? =
        queryColumn(context, uri, OpenableColumns.SIZE) { if (isNull(it)) null else getLong(it) }
            ?: uri.path?.takeIf { uri.scheme == "file" }?.let { File(it).length() }

    fun videoDurationSeconds(context: Context, uri: Uri): Int? = try {
        MediaMetadataRetriever().run {
            try {
                setDataSource(context, uri)
                // The duration metadata is in milliseconds and is truncated, so 2999 ms gives 2
                // seconds.
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { (it / 1000).toInt() }
            } finally {
                release()
            }
        }
    } catch (_: Exception) {
        null
    }

    fun mimeType(context: Context, uri: Uri, fallback: String): String = context.contentResolver.getType(uri) ?: fallback

    private fun uriPart(
        context: Context, field: String, uri: Uri, fallbackMime: String, onProgress: ((Long, Long) -> Unit)?,
    ): MultipartBody.Part {
        val mime = mimeType(context, uri, fallbackMime)
        // Minus one tells OkHttp the length is unknown, and onProgress then receives -1 as its
        // total.
        val total = fileSize(context, uri) ?: -1L
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = mime.toMediaTypeOrNull()
            override fun contentLength() = total

            override fun writeTo(sink: BufferedSink) {
                // The stream is opened inside writeTo, so each call to writeTo reads the Uri again
                // from its start.
                val input = context.contentResolver.openInputStream(uri) ?: error("Cannot read $uri")
                input.use {
                    val buffer = ByteArray(64 * 1024)
                    var written = 0L
                    while (true) {
                        val n = it.read(buffer)
                        if (n < 0) break
                        sink.write(buffer, 0, n)
                        written += n
                        // Runs after every chunk of up to 64 KiB, on the thread that writes the
                        // body.
                        onProgress?.invoke(written, total)
                    }
                }
            }
        }
        // The part's filename is the display name, or the form field name when none is found.
        return MultipartBody.Part.createFormData(field, displayName(context, uri, field), body)
    }

    private fun <T> queryColumn(context: Context, uri: Uri, column: String, read: android.database.Cursor.(Int) -> T?): T? =
        try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { c ->
                val i = c.getColumnIndex(column)
                // A missing column or an empty cursor yields null, and so does any exception from
                // the query.
                if (i >= 0 && c.moveToFirst()) c.read(i) else null
            }
        } catch (_: Exception) {
            null
        }
}
