/*
 * Static helpers shared by the parsers: ASCII digit counting for pre-checks, a span overlap test
 * used before each setSpan, and substring checks that report false for empty input.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable

class ParserUtils {
    companion object {
        fun countDigits(text: CharSequence): Int {
            var digits = 0
            text.forEach {
                if (it in '0'..'9') digits++
            }
            return digits
        }

        fun overlapsSpan(spanable: Spannable, start: Int, end: Int): Boolean {
            if (spanable.isEmpty()) return false
            for (span in spanable.getSpans(0, spanable.length, Any::class.java)) {
                // The new range is inclusive at both ends, and each existing span becomes the
                // inclusive range spanStart to spanEnd - 1. Example: an existing span over 5 to 10
                // gives 5 to 9, so a new range 0 to 4 is free, while 0 to 5 or 6 to 7 overlaps.
                val spanStart = spanable.getSpanStart(span)
                val spanEnd = spanable.getSpanEnd(span)
                val rangeEnd = spanEnd - 1
                // check is new range overlaps any existing span
                val intersectStart = spanStart <= start && rangeEnd >= start
                val intersectEnd = spanStart <= end && rangeEnd >= end
                if (intersectStart || intersectEnd || (start <= spanStart && end >= rangeEnd && spanStart <= rangeEnd)) return true
            }
            return false
        }

        fun CharSequence.containsChar(relative: Char): Boolean {
            if (this.isEmpty()) return false
            return this.contains(relative)
        }

        fun CharSequence.containsString(relative: CharSequence): Boolean {
            if (this.isEmpty()) return false
            // Unlike Kotlin's contains, an empty needle gives false here.
            if (relative.isEmpty() || relative.length > this.length) return false
            return this.contains(relative)
        }
    }
}
