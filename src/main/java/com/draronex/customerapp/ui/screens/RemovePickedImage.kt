package com.draronex.customerapp.ui.screens

import android.net.Uri

// Removes the image at the given position from MultiImagePickerField's list.
internal class RemovePickedImage(
    private val onChange: (List<Uri>) -> Unit,
    private val uris: List<Uri>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onChange(uris.filterIndexed { position, _ -> position != index })
    }
}
