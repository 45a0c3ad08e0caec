package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.draronex.customerapp.network.dto.AppRelease
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.theme.navyDark
import com.draronex.customerapp.ui.theme.orangeLight
import com.draronex.customerapp.ui.theme.orangePrimary

/** Top bar of a page; with [onBack] it shows a back arrow. TopAppBar pads for the status bar itself. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppPageHeader(title: String, onBack: (() -> Unit)? = null) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = navyDark) }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = lightSurface, titleContentColor = navyDark)
    )
}

/**
 * Section heading. The text is uppercased and drawn at half-alpha onSurface, with more space above
 * (20dp) than below (6dp).
 */
@Composable
fun SectionLabel(text: String) {
    Text(
        text.uppercase(),
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 6.dp),
        style = MaterialTheme.typography.labelMedium.copy(
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
    )
}

/**
 * Full-width orange button, 48dp tall. The caller's modifier goes outermost, ahead of fillMaxWidth
 * and height.
 */
@Composable
fun OrangeButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = orangePrimary, contentColor = Color.White)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

/**
 * Card offering a newer release. onDownload is only reachable while no download is running,
 * because the button is disabled during one.
 */
@Composable
fun AppUpdateCard(release: AppRelease, isDownloading: Boolean, currentVersion: String, onDownload: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = orangeLight)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.SystemUpdate, null, tint = orangePrimary)
                Spacer(Modifier.width(10.dp))
                Text("Update available", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            }
            Spacer(Modifier.height(4.dp))
            // fileSize is in bytes and divided by 1,048,576. For example, 15,728,640 shows " ·
            // 15.0 MB". A size of zero or less drops the suffix entirely.
            Text(
                "Version ${release.version} is ready (you have $currentVersion)" +
                    if (release.fileSize > 0) " · %.1f MB".format(release.fileSize / 1_048_576.0) else "",
                style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
            )
            Spacer(Modifier.height(12.dp))
            // Disabling the button during a download keeps a second tap from starting another one.
            Button(
                onClick = onDownload,
                enabled = !isDownloading,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary)
            ) {
                // While downloading, a small spinner and "Downloading…" replace the label in the
                // same button.
                if (isDownloading) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Downloading…")
                } else {
                    Text("Download & Install", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
