/*
 * Applies one Typeface to both drawing and measuring, so text is laid out with the same widths it
 * is drawn with; these overrides don't use the family given to TypefaceSpan.
 */
package com.dradalor.utils.custom

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/** A TypefaceSpan that draws with the given Typeface. */
class CustomTypefaceSpan(family: String, private val typeface: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) = apply(ds)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        paint.typeface = typeface
    }
}
