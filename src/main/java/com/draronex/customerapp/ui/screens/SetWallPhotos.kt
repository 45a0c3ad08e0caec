/*
 * Adapts a shared Compose state holder of photo URIs into a plain callback that replaces the whole
 * list.
 */
package com.draronex.customerapp.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class SetWallPhotos(
    private val photosDelegate: MutableState<List<Uri>>
) : (List<Uri>) -> Unit {
    override fun invoke(it: List<Uri>) {
        photosDelegate.value = it
    }
}
