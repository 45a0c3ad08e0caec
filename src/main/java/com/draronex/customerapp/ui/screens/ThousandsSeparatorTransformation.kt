/*
 * Shows the raw field text with a comma before each index where indianCommaBeforeIndex says so,
 * and maps cursor positions both ways so selection stays aligned with the stored text.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Inserts digit-group commas and maps cursor positions across the inserted separators. */
internal class ThousandsSeparatorTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw    = text.text
        val result = buildString {
            raw.forEachIndexed { i, ch ->
                if (i != 0 && indianCommaBeforeIndex(i, raw.length)) append(',')
                append(ch)
            }
        }
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val o = offset.coerceIn(0, raw.length)
                // Adds commas before raw indices 1 to o-1. The comma before index o itself is left
                // out, so the cursor sits just before that comma.
                return o + (1 until o).count { indianCommaBeforeIndex(it, raw.length) }
            }

            override fun transformedToOriginal(offset: Int): Int {
                val t = offset.coerceIn(0, result.length)
                var orig = 0
                // Counts the displayed characters before t that are not commas, and the clamp
                // keeps the result within the raw length.
                for (i in 0 until t) if (result[i] != ',') orig++
                return orig.coerceIn(0, raw.length)
            }
        }
        return TransformedText(AnnotatedString(result), offsetMapping)
    }
}
