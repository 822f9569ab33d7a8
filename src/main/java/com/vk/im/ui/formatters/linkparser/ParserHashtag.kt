/*
 * Links hashtags: a '#' followed by letters, digits or underscores, optionally followed by '@' and
 * another such run. For example, '#news@club' is one tag, and '#a-b' stops at '#a'. matches
 * rejects text without '#' before running the regex, and linkify skips ranges that another span
 * already covers.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.containsChar
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.overlapsSpan
import java.util.regex.Pattern

/**
 * Parse a text looking for hashtags.
 */
class ParserHashtag : Parser {
    companion object {
        private val pattern = Pattern.compile("#([\\d\\w]+(?:@[\\d\\w]+)?)",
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
            val hashtag = m.group()
            val want = factory.createHashtagSpan(hashtag)
            // When the factory returns null, the tag stays plain text.
            want ?: continue
            // The span includes the '#', because m.start() is the position of the '#'.
            builder.setSpan(want, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && hasHashSign(text) && pattern.matcher(text).find()
    }

    private fun hasHashSign(text: CharSequence): Boolean {
        return text.containsChar('#')
    }
}
