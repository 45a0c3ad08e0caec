/*
 * Clears the shared loading flag when a page finishes or a resource error is reported, and turns
 * navigation to the site root or index.html into the back action instead of loading it.
 */
package com.draronex.customerapp.ui.screens

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import java.util.Locale

class DesignStudioWebViewClient internal constructor(
    private val isLoading: MutableState<Boolean>,
    private val onBack: () -> Unit,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        isLoading.value = false
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        isLoading.value = false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Navigating to the root page or index.html leaves the studio.
        val path = request?.url?.path?.trim('/')?.lowercase(Locale.ROOT).orEmpty()
        // A path like "/Index.html/" trims and lowercases to index.html; a null request or URL
        // yields an empty path, which also leaves.
        if (path.isEmpty() || path == "index.html") {
            onBack()
            return true
        }
        return false
    }
}
