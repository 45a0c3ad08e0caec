/*
 * Rebuilds the layout editor's items from a saved layout spec, keeping spec order. Text items are
 * copied, with fixed defaults filling any missing style field. Every other item is fetched through
 * the owner view model's downloadToCache and added with its cached file. Items are numbered from 0
 * by a running counter that advances only for items kept, so ids stay dense when media is dropped.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import com.draronex.customerapp.network.dto.CmsLayoutSpec
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlinx.coroutines.CoroutineScope

internal class DownloadLayoutItems(
    private val spec: CmsLayoutSpec,
    private val model: CmsOwnerViewModel,
    private val context: Context,
) : suspend (CoroutineScope) -> List<LayoutEditorItem> {
    override suspend fun invoke(scope: CoroutineScope): List<LayoutEditorItem> {
        val out = ArrayList<LayoutEditorItem>()
        // Ids count only items actually added: with a text, a failed video and an image, the image
        // gets id 1.
        var seq = 0L
        for (item in spec.items) {
            if (item.type == "text") {
                out.add(LayoutEditorItem(
                    seq++, "text", item.x, item.y, item.w, item.h,
                    text = item.text ?: "Your text",
                    fontFrac = item.fontFrac ?: 0.08f,
                    color = item.color ?: "#ffffff",
                    bg = item.bg ?: "#000000",
                    bgOn = item.bgOn,
                    font = item.font ?: "Arial, sans-serif",
                    bold = item.bold, italic = item.italic, underline = item.underline,
                    hollow = item.hollow, align = item.align ?: "center",
                    valign = item.valign ?: "middle", singleLine = item.singleLine,
                    lineSpacing = item.lineSpacing, wordSpacing = item.wordSpacing,
                ))
            } else {
                val srcId = item.srcId
                // Media with no source id cannot be fetched and is dropped.
                if (srcId.isNullOrBlank()) continue
                // Media that fails to download is skipped.
                val f = runCatching { model.downloadToCache(context, srcId, item.type) }.getOrNull()
                    ?: continue
                out.add(LayoutEditorItem(
                    seq++, item.type, item.x, item.y, item.w, item.h,
                    file = f, srcId = item.srcId,
                ))
            }
        }
        return out
    }
}
