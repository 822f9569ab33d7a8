/*
 * Links runs of at least 18 characters that start and end with a digit and contain only digits,
 * spaces and dashes in between.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.overlapsSpan
import java.util.regex.Pattern

/** Parse a text looking for long digit sequences */
class ParserNumbers : Parser {
    companion object {
        /**
         * Example: "1234 5678 9012 3456" is 19 characters with 17 in the middle, so it matches.
         */
        private val pattern = Pattern.compile("[0-9]([0-9- ]){16,}[0-9]",
                Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
    }

    override fun linkify(builder: SpannableStringBuilder, factory: LinkSpanFactory) {
        if (builder.isEmpty()) return
        val m = pattern.matcher(builder)
        while (m.find()) {
            val start = m.start()
            val end = m.end()

            // Prevent overlapping links
            if (overlapsSpan(builder, start, end - 1)) continue

            val number = m.group()
            val want = factory.createNumbersSpan(number)
            want ?: continue
            builder.setSpan(want, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && hasEnoughDigits(text) && pattern.matcher(text).find()
    }

    private fun hasEnoughDigits(text: CharSequence): Boolean {
        // This pre-check runs before the regex: text with fewer than 16 ASCII digits is rejected,
        // although the regex alone accepts a run with only two digits and separators between them.
        return ParserUtils.countDigits(text) >= 16
    }
}
