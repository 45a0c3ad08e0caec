/*
 * Draws a full-screen black overlay with the payment photo at previewUrl and a close button in the
 * top-right corner. Tapping the overlay or the button sets previewImageUrl to null. The image
 * comes from previewUrl, which is fixed when the instance is built, so clearing the state does not
 * change the image drawn by this instance.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * previewImageUrl is the shared state that the click handlers write to; previewUrl is only read.
 */
internal class PaymentPhotoPreview(
    val previewImageUrl: MutableState<String?>,
    val previewUrl: String,
) {
    /**
     * Both click lambdas are remembered with no keys, so across recompositions they keep the
     * previewImageUrl seen on the first composition at this call site.
     */
    @Composable
    operator fun invoke() {
        // Full-screen photo preview; tapping anywhere or the close button dismisses it
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(onClick = remember { { previewImageUrl.value = null } }),
            contentAlignment = Alignment.TopStart
        ) {
            // Declared first so the button after it is drawn on top. ContentScale.Fit keeps the
            // whole photo visible and leaves black bars where the aspect ratios differ.
            AsyncImage(
                model = previewUrl,
                contentDescription = "Payment photo preview",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
            // RoundedCornerShape(50) means 50 percent corners, so the translucent backing behind
            // the icon is a circle.
            IconButton(
                onClick = remember { { previewImageUrl.value = null } },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(50))
            ) {
                // With a null contentDescription, the icon gives no label to accessibility
                // services.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }
    }
}
