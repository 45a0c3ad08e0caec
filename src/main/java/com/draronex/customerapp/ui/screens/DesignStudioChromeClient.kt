/*
 * Opens an image picker when a web page asks for a file, and keeps the page's callback in a
 * MutableState shared with whoever created this client, so the picker's result can answer it
 * later.
 */
package com.draronex.customerapp.ui.screens

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class DesignStudioChromeClient internal constructor(
    private val fileChooserLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingFileCallbackDelegate: MutableState<ValueCallback<Array<Uri>>?>,
) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        // Any earlier callback that was never answered gets null first, because WebView expects
        // every callback it hands out to be invoked.
        pendingFileCallback?.onReceiveValue(null)
        pendingFileCallback = filePathCallback
        return try {
            fileChooserLauncher.launch("image/*")
            true
        } catch (e: Exception) {
            // If the launch throws, the stored callback is cleared and false tells WebView that no
            // chooser is showing.
            pendingFileCallback = null
            false
        }
    }

    private var pendingFileCallback: ValueCallback<Array<Uri>>?
        get() = pendingFileCallbackDelegate.value
        set(value) {
            pendingFileCallbackDelegate.value = value
        }
}
