package com.draronex.customerapp.utils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

// Creates camera capture target files in the cache "captures" directory and exposes them
// through the app's FileProvider.
object MediaCapture {

    fun capturesDir(context: Context): File {
        val dir = File(context.cacheDir, "captures")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * The authority must match the provider declared in the manifest, and the file must lie under
     * one of its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
     */
    private fun uriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    /** FileProvider Uri for a fresh JPEG capture target. */
    fun createImageCaptureTarget(context: Context): Uri {
        // createTempFile puts a unique part between the prefix and suffix, so each capture gets a
        // new, empty file.
        val file = File.createTempFile("IMG_", ".jpg", capturesDir(context))
        return uriForFile(context, file)
    }

    /** FileProvider Uri for a fresh MP4 recording target. */
    fun createVideoCaptureTarget(context: Context): Uri {
        val file = File.createTempFile("VID_", ".mp4", capturesDir(context))
        return uriForFile(context, file)
    }

    /** FileProvider Uri for a given capture file. */
    fun uriForCaptureFile(context: Context, file: File): Uri = uriForFile(context, file)
}
