package com.vk.core.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** The app's typefaces. */
class Font {
    companion object {
        /** The typeface of plain texts. */
        val textTypeface: Typeface get() = Typeface.DEFAULT

        @JvmStatic
        fun textTypeface(): Typeface = textTypeface

        /** The typeface of a short post shown in large letters. */
        @JvmStatic
        fun largeTextTypeface(): Typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)

        @JvmStatic
        fun regular(): Typeface = Typeface.DEFAULT

        @JvmStatic
        fun bold(): Typeface = Typeface.DEFAULT_BOLD

        /** Between regular and bold: names and titles within a text. */
        val Medium: Typeface get() = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        /** The typeface of a name or a word stressed within a text. */
        @JvmStatic
        fun emphasis(): Typeface = Medium
    }

    /** Draws the text it covers in [typeface]. */
    class Span(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }
}
