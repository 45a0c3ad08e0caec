package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import com.draronex.customerapp.network.dto.CmsLayoutSpec
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlinx.coroutines.CoroutineScope

internal class CmsOwnerViewModelLoadLayoutForEditOutClosure1x1(
    private val spec: CmsLayoutSpec,
    private val model: CmsOwnerViewModel,
    private val context: Context,
) : suspend (CoroutineScope) -> List<LayoutEditorItem> {
    override suspend fun invoke(scope: CoroutineScope): List<LayoutEditorItem> {
        val out = ArrayList<LayoutEditorItem>()
        var seq = 0L
        for (it in spec.items) {
            if (it.type == "text") {
                out.add(LayoutEditorItem(
                    seq++, "text", it.x, it.y, it.w, it.h,
                    text = it.text ?: "Your text",
                    fontFrac = it.fontFrac ?: 0.08f,
                    color = it.color ?: "#ffffff",
                    bg = it.bg ?: "#000000",
                    bgOn = it.bgOn,
                    font = it.font ?: "Arial, sans-serif",
                    bold = it.bold, italic = it.italic, underline = it.underline,
                    hollow = it.hollow, align = it.align ?: "center",
                    valign = it.valign ?: "middle", singleLine = it.singleLine,
                    lineSpacing = it.lineSpacing, wordSpacing = it.wordSpacing,
                ))
            } else {
                val srcId = it.srcId
                if (srcId.isNullOrBlank()) continue
                // Media that fails to download is skipped.
                val f = runCatching { model.downloadToCache(context, srcId, it.type) }.getOrNull()
                    ?: continue
                out.add(LayoutEditorItem(
                    seq++, it.type, it.x, it.y, it.w, it.h,
                    file = f, srcId = it.srcId,
                ))
            }
        }
        return out
    }
}
