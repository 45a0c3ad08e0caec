/*
 * Checks once for a newer app release and offers it in a dialog. The composable fetches the latest
 * release on entry, keeps it only if isNewerVersion ranks it above the installed version name, and
 * shows the dialog until the user dismisses it. The dismissed and downloading states drive the
 * dialog. While downloading is true, every dismissal path and both buttons are blocked, and the
 * callback given to downloadAndInstall is what clears that flag again.
 */
package com.draronex.customerapp.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.AppRelease
import kotlinx.coroutines.launch

/** Numerically compare two multi-part versions like "2.10.0" vs "1.0.6". True when [server] > [installed]. */
fun isNewerVersion(server: String, installed: String): Boolean {
    // Parts that are not plain integers are dropped rather than failing, so "1.0.6-beta" parses as
    // [1, 0].
    val s = server.trim().split(".").mapNotNull { it.toIntOrNull() }
    val i = installed.trim().split(".").mapNotNull { it.toIntOrNull() }
    if (s.isEmpty()) return false
    // Missing trailing parts count as 0, so "1.0" and "1.0.0" compare equal and give false; for
    // "2.10.0" vs "1.0.6" the first part decides, 2 > 1.
    for (idx in 0 until maxOf(s.size, i.size)) {
        val sp = s.getOrElse(idx) { 0 }
        val ip = i.getOrElse(idx) { 0 }
        if (sp != ip) return sp > ip
    }
    // Equal versions are not newer.
    return false
}

/**
 * Silently fetches the newest release and shows a dismissible "Update available" dialog when
 * the server version is newer than this build.
 */
@Composable
fun AppUpdateChecker() {
    // Stays null unless the server reports a strictly newer release, and null keeps the dialog
    // hidden.
    var newRelease by remember { mutableStateOf<AppRelease?>(null) }
    var dismissed by remember { mutableStateOf(false) }
    var downloading by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The Unit key runs the fetch only once while this composable stays in composition.
    LaunchedEffect(Unit) {
        try {
            val resp = ApiClient.api.getAppVersion()
            val release = resp.body()?.release
            // All three conditions are needed: a successful response, a non-null release and a
            // strictly newer version.
            if (resp.isSuccessful && release != null &&
                isNewerVersion(release.version, com.draronex.customerapp.BuildConfig.VERSION_NAME)) {
                newRelease = release
            }
        } catch (_: Exception) { /* fail silently, never block the app */ }
    }

    // Copying the state into a local val lets it smart-cast to non-null inside the dialog lambdas.
    val release = newRelease
    if (release != null && !dismissed) {
        AlertDialog(
            // Ignore dismissal (back press / tap-outside) while a download is in progress.
            onDismissRequest = { if (!downloading) dismissed = true },
            title = { Text("Update available") },
            text = {
                Column {
                    Text("A new version (${release.version}) of the DraroNex app is available.")
                    Spacer(Modifier.height(8.dp))
                    Text("You're on ${com.draronex.customerapp.BuildConfig.VERSION_NAME}. Update for the latest features and fixes.")
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (downloading || dismissed) return@TextButton
                        scope.launch {
                            // The flag is raised before the download starts, and only the message
                            // callback lowers it again.
                            downloading = true
                            downloadAndInstall(context, release) { message ->
                                downloading = false
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                        }
                    },
                    enabled = !downloading
                ) {
                    // While downloading, a small spinner replaces the button label.
                    if (downloading) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Text("Update now")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { dismissed = true }, enabled = !downloading) {
                    // Disabled during a download, matching the guarded onDismissRequest.
                    Text("Later")
                }
            }
        )
    }
}
