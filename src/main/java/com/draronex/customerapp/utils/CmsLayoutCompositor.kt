/*
 * Renders layout items into image files for a screen layout. resolutionFor picks the pixel size.
 * flattenToJpeg paints a black canvas, draws each image item cropped to fill its frame, then draws
 * each text item through drawTextBox, and writes a JPEG to the cache directory. renderTextPng runs
 * the same drawTextBox on a transparent bitmap the size of one item's frame. Item positions and
 * sizes are fractions of the canvas, and font size is a fraction of the full layout height, so a
 * text item renders at the same size in both outputs.
 */
package com.draronex.customerapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Renders a CMS **composer layout** into flat images: a single JPEG key frame
 * with the layout's photos and text ([flattenToJpeg]), and a **transparent PNG**
 * of a single text item sized to its frame ([renderTextPng]).
 */
object CmsLayoutCompositor {

    /**
     * Resolve a layout's pixel size from the wall's `resolution` string
     * (e.g. "1920x1080"), falling back to the aspect of its width and height in feet,
     * then a standee (portrait) or screen (landscape) default.
     */
    fun resolutionFor(resolution: String?, widthFt: String?, heightFt: String?, isStandee: Boolean): Pair<Int, Int> {
        // The pattern needs 2 to 5 digits on each side of ×, x or X, and the first match wins; for
        // example "Res 1920 x 1080" gives (1920, 1080).
        val m = Regex("(\\d{2,5})\\s*[×xX]\\s*(\\d{2,5})").find(resolution.orEmpty())
        if (m != null) return Pair(m.groupValues[1].toInt(), m.groupValues[2].toInt())
        val wF = widthFt?.toFloatOrNull() ?: 0f
        val hF = heightFt?.toFloatOrNull() ?: 0f
        // This applies only when both feet values parse to positive numbers, since parse failures
        // become 0. For example, 16 by 9 feet gives a ratio of 1.777…, so the size is (1280, 720).
        if (wF > 0 && hF > 0) {
            val ratio = wF / hF
            val h = 720
            return Pair((h * ratio).roundToInt(), h)
        }
        return if (isStandee) Pair(1080, 1920) else Pair(1280, 720)
    }

    /**
     * A null hex becomes an empty string, which parseColor rejects, so null and malformed colours
     * both return the fallback.
     */
    private fun parseColor(hex: String?, fallback: Int): Int = try {
        Color.parseColor(hex ?: "")
    } catch (e: Exception) {
        fallback
    }

    fun loadBitmap(context: Context, item: LayoutEditorItem): Bitmap? {
        return try {
            // A file takes precedence over a uri. The return inside let exits the function with
            // decodeFile's result, even a null one, without trying the uri.
            item.file?.let { return BitmapFactory.decodeFile(it.absolutePath) }
            val uri = item.uri ?: return null
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun typefaceFor(item: LayoutEditorItem): Typeface {
        // Matching is by substring, so "Courier New" is monospace and "Sans Serif" stays sans
        // because the word "sans" excludes the serif branch.
        val f = item.font.lowercase(Locale.ROOT)
        val base = when {
            "mono" in f || "courier" in f -> Typeface.MONOSPACE
            "serif" in f && "sans" !in f -> Typeface.SERIF
            else -> Typeface.SANS_SERIF
        }
        val style = when {
            item.bold && item.italic -> Typeface.BOLD_ITALIC
            item.bold -> Typeface.BOLD
            item.italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        return Typeface.create(base, style)
    }

    private fun wrapLines(text: String, paint: Paint, maxWidth: Float): List<String> {
        val out = ArrayList<String>()
        for (para in text.split("\n")) {
            // A blank paragraph adds an empty line, so blank lines still take up vertical space.
            if (para.isBlank()) { out.add(""); continue }
            var line = StringBuilder()
            for (word in para.split(" ")) {
                val cand = if (line.isEmpty()) word else "$line $word"
                // Wrapping is greedy. A word wider than maxWidth is still placed on an empty line
                // by itself, so it overflows the box instead of being split.
                if (paint.measureText(cand) <= maxWidth || line.isEmpty()) {
                    line = StringBuilder(cand)
                } else {
                    out.add(line.toString()); line = StringBuilder(word)
                }
            }
            out.add(line.toString())
        }
        return if (out.isEmpty()) listOf("") else out
    }

    /**
     * Draw [item] inside the frame `(boxX, boxY, boxW, boxH)` (frame coords, top-left),
     * scaling font size by [canvasH]. Used both for the baked key frame and for the
     * standalone text PNG so they always match.
     */
    fun drawTextBox(
        canvas: Canvas,
        item: LayoutEditorItem,
        boxX: Float,
        boxY: Float,
        boxW: Float,
        boxH: Float,
        canvasH: Float,
    ) {
        // Font size is fontFrac times canvas height with an 8px floor; for example 0.05 × 1080
        // gives 54px.
        val fontPx = maxOf(8f, item.fontFrac * canvasH)
        val color = parseColor(item.color, Color.WHITE)

        if (item.bgOn) {
            val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = parseColor(item.bg, Color.BLACK) }
            canvas.drawRect(boxX, boxY, boxX + boxW, boxY + boxH, bg)
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = typefaceFor(item)
            textSize = fontPx
            this.color = color
            textAlign = when (item.align) {
                "left" -> Paint.Align.LEFT
                "right" -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }
            if (item.hollow) {
                style = Paint.Style.STROKE
                strokeWidth = maxOf(1f, 0.045f * fontPx)
            }
            // On APIs below 29 this property is not set, so wordSpacing has no effect there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) wordSpacing = item.wordSpacing
        }

        val lines = if (item.singleLine) listOf(item.text.replace("\n", " "))
        else wrapLines(item.text, paint, boxW - 8f)
        // For example, 54px text with lineSpacing 2 gives a line height of 54 × 1.62 = 87.48px.
        val lineH = fontPx * (1.12f + item.lineSpacing * 0.25f)
        val blockH = lineH * lines.size
        val tx = when (item.align) {
            "left" -> boxX + 4f
            "right" -> boxX + boxW - 4f
            else -> boxX + boxW / 2f
        }
        val fm = paint.fontMetrics
        // Ascent is negative, so this offset places the midpoint between ascent and descent on y,
        // centring each glyph row on its line slot.
        val baselineOffset = -(fm.ascent + fm.descent) / 2f
        // y is the centre of the first line. When centred, a 200px box holding 2 lines of 60px
        // gives y = boxY + 40 + 30.
        var y = when (item.valign) {
            "top" -> boxY + lineH / 2f + 4f
            "bottom" -> boxY + boxH - blockH + lineH / 2f - 4f
            else -> boxY + (boxH - blockH) / 2f + lineH / 2f
        }
        val underline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = maxOf(1f, 0.06f * fontPx)
        }
        for (line in lines) {
            val baseline = y + baselineOffset
            canvas.drawText(line, tx, baseline, paint)
            if (item.underline) {
                val w = paint.measureText(line)
                // drawText anchors at tx according to textAlign, so the underline's start is
                // shifted to match. Any align value other than center or right counts as left
                // here.
                val ulX = when (item.align) {
                    "center" -> tx - w / 2f
                    "right" -> tx - w
                    else -> tx
                }
                // The underline sits 0.42 × fontPx below the baseline.
                val uy = baseline + 0.42f * fontPx
                canvas.drawLine(ulX, uy, ulX + w, uy, underline)
            }
            y += lineH
        }
    }

    /**
     * Flatten [items] (photos + text) into a single `(bg, images..., text)` JPEG
     * at [w]×[h] — the key frame the screen plays for this layout.
     */
    fun flattenToJpeg(context: Context, w: Int, h: Int, items: List<LayoutEditorItem>): File {
        // The canvas is filled black, so areas not covered by images come out black in the JPEG.
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.BLACK)

        val imgPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        // Images are drawn in list order, so later ones overlap earlier ones. All text is drawn in
        // a second pass, so text always sits above photos.
        for (item in items) {
            if (item.type != "image") continue
            val bmp = loadBitmap(context, item) ?: continue
            val sw = bmp.width.toFloat()
            val sh = bmp.height.toFloat()
            // This skip prevents a division by zero when computing scale.
            if (sw <= 0f || sh <= 0f) continue
            val dx = item.x * w
            val dy = item.y * h
            val dw = item.w * w
            val dh = item.h * h
            // Crop to fill the frame (no letterbox / pillarbox).
            val scale = max(dw / sw, dh / sh)
            val cw = dw / scale
            val ch = dh / scale
            val src = Rect(
                ((sw - cw) / 2f).toInt(), ((sh - ch) / 2f).toInt(),
                ((sw - cw) / 2f + cw).toInt(), ((sh - ch) / 2f + ch).toInt(),
            )
            canvas.drawBitmap(bmp, src, RectF(dx, dy, dx + dw, dy + dh), imgPaint)
            // Each source bitmap is freed as soon as it is drawn, so only one decoded photo is
            // held at a time.
            bmp.recycle()
        }
        for (item in items) {
            if (!item.isText) continue
            drawTextBox(canvas, item, item.x * w, item.y * h, item.w * w, item.h * h, h.toFloat())
        }

        val file = File.createTempFile("layout_", ".jpg", context.cacheDir)
        // The file is created with createTempFile in cacheDir, so every call produces a new file.
        FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        out.recycle()
        return file
    }

    /**
     * Rasterise a single text item to a **transparent PNG** sized to its frame
     * (`item.w*w` × `item.h*h`). Apart from the item's own optional `bg`/`bgOn`
     * bar, all other pixels stay transparent.
     */
    fun renderTextPng(context: Context, item: LayoutEditorItem, w: Int, h: Int): File {
        // The 2px minimum keeps createBitmap from receiving a zero width or height when the frame
        // fraction is tiny.
        val boxW = maxOf(2, (item.w * w).roundToInt())
        val boxH = maxOf(2, (item.h * h).roundToInt())
        val out = Bitmap.createBitmap(boxW, boxH, Bitmap.Config.ARGB_8888) // transparent
        val canvas = Canvas(out)
        // The full layout height h is passed instead of boxH, so the font size matches the same
        // item in the flattened JPEG.
        drawTextBox(canvas, item, 0f, 0f, boxW.toFloat(), boxH.toFloat(), h.toFloat())
        val file = File.createTempFile("layouttext_", ".png", context.cacheDir)
        FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.recycle()
        return file
    }
}
