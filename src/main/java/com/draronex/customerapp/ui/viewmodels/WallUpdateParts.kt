/*
 * Wraps the owner view model's buildParts as a suspend function of a coroutine scope. The scope is
 * ignored, and the form and new photos go straight through.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

internal class WallUpdateParts(
    private val model: CmsOwnerViewModel,
    private val context: Context,
    private val form: OwnerWallForm,
    private val newPhotos: List<Uri>,
) : suspend (CoroutineScope) -> List<MultipartBody.Part> {
    override suspend fun invoke(scope: CoroutineScope): List<MultipartBody.Part> =
        model.buildParts(context, form, newPhotos)
}
