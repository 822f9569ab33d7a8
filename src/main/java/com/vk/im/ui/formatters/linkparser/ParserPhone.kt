/*
 * Links phone-like sequences: an optional '+', a 1–3 digit code, a 3–5 digit block optionally in
 * parentheses, then 4–9 digits, spaces or dashes ending in a digit. matches requires at least 10
 * ASCII digits in the whole text before trying the regex.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.overlapsSpan
import java.util.regex.Pattern

class ParserPhone : Parser {
    companion object {
        /**
         * Example: "+7 912 345-67-89" matches as '+7', a space, '912', a space, then '345-67-8'
         * and the final '9'.
         */
        private val pattern = Pattern.compile("""\+?\d{1,3}(-|\s|(\s?\())?\d{3,5}(-|\s|(\)\s?))?[\d\s-]{4,9}\d""",
            Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
    }

    override fun linkify(builder: SpannableStringBuilder, factory: LinkSpanFactory) {
        val m = pattern.matcher(builder)
        while (m.find()) {
            val start = m.start()
            val end = m.end()

            // Prevent overlapping links
            if (overlapsSpan(builder, start, end - 1)) continue

            val phone = m.group()
            val want = factory.createPhoneSpan(phone)
            want ?: continue
            builder.setSpan(want, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && hasEnoughDigits(text) && pattern.matcher(text).find()
    }

    private fun hasEnoughDigits(text: CharSequence): Boolean {
        return ParserUtils.countDigits(text) >= 10
    }
}
