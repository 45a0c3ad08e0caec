/*
 * Saves a layout editor's items. It splits them into media and text, builds spec items in editor
 * order, then runs UploadLayout on the IO dispatcher. On a successful response whose body says
 * success, the owner view model reloads walls and onDone runs. Otherwise the model's error flow
 * gets the server's error, errText's text or the exception's message. The model's layout busy flag
 * is set false whatever the outcome.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import com.draronex.customerapp.network.dto.CmsLayoutItem
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves the editor's items as a layout of the program: media files, text overlays or a composite, and the spec. */
internal class SaveLayoutJob(
    private val items: List<LayoutEditorItem>,
    private val model: CmsOwnerViewModel,
    private val onDone: () -> Unit,
    private val context: Context,
    private val width: Int,
    private val height: Int,
    private val replaceId: String?,
    private val wallId: String,
    private val programId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mediaItems = items.filter { it.isMedia }
        val textItems = items.filter { it.isText }
        // True when any media item is a video; UploadLayout receives it alongside the media and
        // text lists.
        val hasVideo = mediaItems.any { it.type == "video" }
        // Media items keep their order, which is the order of the "media" parts.
        val specItems = items.map { i ->
            if (i.isText) CmsLayoutItem(
                type = "text", x = i.x, y = i.y, w = i.w, h = i.h,
                text = i.text, fontFrac = i.fontFrac, color = i.color, bg = i.bg, bgOn = i.bgOn, font = i.font,
                bold = i.bold, italic = i.italic, underline = i.underline, hollow = i.hollow, align = i.align,
                valign = i.valign, singleLine = i.singleLine, lineSpacing = i.lineSpacing, wordSpacing = i.wordSpacing,
            )
            else CmsLayoutItem(type = i.type, x = i.x, y = i.y, w = i.w, h = i.h, srcId = i.srcId)
        }
        try {
            val resp = withContext(
                Dispatchers.IO,
                UploadLayout(
                    mediaItems, hasVideo, textItems, context, width, height, items, specItems, replaceId,
                    model, wallId, programId,
                ),
            )
            val body = resp.body()
            // Both checks are needed: a 2xx reply can still carry success false or no body, and
            // either falls to the error branch.
            if (resp.isSuccessful && body?.success == true) { model.loadWalls(); onDone() }
            else model._error.value = body?.error ?: model.errText(resp.errorBody(), "Could not save the layout")
        } catch (e: Exception) {
            model._error.value = e.message ?: "Network error"
        } finally {
            model._layoutBusy.value = false
        }
    }
}
