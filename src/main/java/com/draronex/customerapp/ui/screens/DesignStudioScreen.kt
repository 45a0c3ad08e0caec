package com.draronex.customerapp.ui.screens

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.draronex.customerapp.ui.theme.orangePrimary
import com.draronex.customerapp.utils.Constants

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun DesignStudioScreen(onBack: () -> Unit) {
    val isLoading = remember { mutableStateOf(true) }
    // Holds the page's file-chooser callback from the moment the picker is launched until its
    // result arrives. It is shared with DesignStudioChromeClient.
    val pendingFileCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    var webView by remember { mutableStateOf<WebView?>(null) }
    // A cancelled pick gives a null uri. That null is passed on so the page sees the chooser as
    // cancelled. The slot is then cleared so the callback is answered only once.
    val fileChooserLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        pendingFileCallback.value?.onReceiveValue(uri?.let { arrayOf(it) })
        pendingFileCallback.value = null
    }

    // Back first walks the WebView's own history. It leaves the screen only when the WebView has
    // nothing to go back to.
    BackHandler {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else onBack()
    }

    Box(Modifier.fillMaxSize()) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = DesignStudioWebViewClient(isLoading, onBack)
                    webChromeClient = DesignStudioChromeClient(fileChooserLauncher, pendingFileCallback)
                    addJavascriptInterface(DesignStudioDownloadBridge(ctx), "DesignStudioDownloadBridge")
                    loadUrl(Constants.BASE_URL + "design-studio")
                    // Kept so BackHandler can reach the view. It stays null until the factory has
                    // run.
                    webView = this
                }
            }
        )
        if (isLoading.value) CircularProgressIndicator(Modifier.align(Alignment.Center), color = orangePrimary)
    }
}
