/*
 * Replaces link-mention markup recognised by TextMentionsHelper with its text and attaches a URL
 * span built from the parsed name. A single Matcher lives in the companion, so every instance
 * shares it, and both matches and linkify reset it before use. matches first requires the literal
 * '[http' somewhere in the text.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.containsString
import com.vk.mentions.helpers.TextMentionsHelper
import java.util.regex.Matcher

/**
 * Parse a text looking for link mentions.
 */
class ParserLinkMention : Parser {
    companion object {
        private val matcher: Matcher = TextMentionsHelper.linkMentionPattern().matcher("")
    }

    override fun linkify(builder: SpannableStringBuilder, factory: LinkSpanFactory) {
        // Matching runs on a String snapshot, so builder positions drift as replacements change
        // its length, and offset accumulates that drift.
        matcher.reset(builder.toString())
        var offset = 0
        while (matcher.find()) {
            val start = matcher.start().plus(offset)
            val end = matcher.end().plus(offset)
            // Prevent overlapping links
            if (ParserUtils.overlapsSpan(builder, start, end - 1)) continue
            val value = matcher.group(0)
            if (value.isNullOrEmpty()) continue
            // The helper receives the unshifted snapshot positions, not start and end.
            val linkModel = TextMentionsHelper.parseLinkMention(matcher.start(), matcher.end(), value)
            if (linkModel != null) {
                val text = linkModel.text
                val want = factory.createUrlSpan(linkModel.name)
                if (want != null) {
                    builder.replace(start, end, text)
                    builder.setSpan(want, start, start + text.count(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Example: replacing a 30-character match with 10 characters subtracts 20 from
                    // offset, shifting every later match left by 20.
                    offset += text.count() - (end - start)
                }
            }
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && containsPrefix(text) && hasMatch(text)
    }

    private fun hasMatch(text: CharSequence): Boolean {
        matcher.reset(text)
        return matcher.find()
    }

    private fun containsPrefix(text: CharSequence): Boolean {
        return text.containsString("[http")
    }
}
