package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.draronex.customerapp.network.dto.VendorFine
import com.draronex.customerapp.ui.theme.lightSurface
import com.draronex.customerapp.ui.viewmodels.VendorOrdersViewModel

/** A new fine waits for the vendor's answer: a dialog that only accepting or rejecting closes. */
@Composable
fun VendorFineResponseModal(fine: VendorFine, viewModel: VendorOrdersViewModel, onSubmitted: () -> Unit) {
    val rejectReason = remember(fine.fineId) { mutableStateOf("") }
    val showRejectForm = remember(fine.fineId) { mutableStateOf(false) }
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = lightSurface),
        ) {
            VendorFineResponseModalContent(fine, viewModel, rejectReason, showRejectForm, onSubmitted).invoke(this)
        }
    }
}

@Composable
internal fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

@Composable
internal fun FineEvidenceItem(url: String) {
    AsyncImage(
        model = url,
        contentDescription = "Fine evidence",
        contentScale = ContentScale.Crop,
        modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)),
    )
}
