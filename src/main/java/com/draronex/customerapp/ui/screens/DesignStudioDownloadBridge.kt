/*
 * Lets page JavaScript pass a base64 data URL, which is decoded and written as a new Downloads
 * entry through MediaStore; a toast reports success or failure.
 */
package com.draronex.customerapp.ui.screens

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface
import android.widget.Toast

internal class DesignStudioDownloadBridge(private val context: Context) {
    @JavascriptInterface
    fun saveDataUrl(dataUrl: String, filename: String) {
        var insertedUri: Uri? = null
        val saved = try {
            // A string with no comma returns at once, creating no entry and showing no toast.
            val commaIndex = dataUrl.indexOf(',')
            if (commaIndex < 0) return
            // Takes the text after the five-character prefix and before the first ';'. For
            // "data:image/jpeg;base64,AAA" that gives image/jpeg, and an empty type falls back to
            // image/png. A comma before index 5 throws and is counted as a failure.
            val mimeType = dataUrl.substring(5, commaIndex).split(";").firstOrNull()?.takeIf { it.isNotBlank() } ?: "image/png"
            val bytes = Base64.decode(dataUrl.substring(commaIndex + 1), Base64.DEFAULT)
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                // RELATIVE_PATH and MediaStore.Downloads exist only from Android Q, so older
                // versions insert into the generic external files table.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
            }
            val resolver = context.contentResolver
            insertedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            } else {
                resolver.insert(MediaStore.Files.getContentUri("external"), values)
            }
            // use returns Unit, so a non-null result means a stream opened and the write finished;
            // a null Uri or null stream counts as unsaved.
            insertedUri != null && resolver.openOutputStream(insertedUri)?.use { stream -> stream.write(bytes) } != null
        } catch (e: Exception) {
            false
        }
        // A failed write leaves no empty or partial entry in Downloads
        if (!saved) insertedUri?.let { uri -> runCatching { context.contentResolver.delete(uri, null, null) } }
        // JavascriptInterface calls arrive on a WebView background thread, so the toast is posted
        // to the main looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, if (saved) "Saved to Downloads: $filename" else "Failed to save file", Toast.LENGTH_SHORT).show()
        }
    }
}
