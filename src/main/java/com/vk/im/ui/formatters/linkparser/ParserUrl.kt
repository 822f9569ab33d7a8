/*
 * Links web addresses found by the androidx AUTOLINK_WEB_URL pattern. For each find, the span
 * covers the capture group reported by matchedGroupIndex rather than the whole match, and a result
 * of -1 skips that match. matches rejects text containing no '.' before running the regex.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.core.util.PatternsCompat
import com.vk.core.extensions.groupEnd
import com.vk.core.extensions.matchedGroupIndex
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.overlapsSpan

/**
 * Parse a text looking for links.
 */
class ParserUrl : Parser {
    companion object {
        private val pattern = PatternsCompat.AUTOLINK_WEB_URL
    }

    override fun linkify(builder: SpannableStringBuilder, factory: LinkSpanFactory) {
        if (builder.isEmpty()) return
        val m = pattern.matcher(builder)
        while (m.find() && m.groupCount() > 0) {
            val groupIndex = m.matchedGroupIndex()
            if (groupIndex == -1) continue
            val start = m.start(groupIndex)
            val end = m.groupEnd(groupIndex)
            if (overlapsSpan(builder, start, end - 1)) continue
            if (builder.isEmpty()) continue
            // The factory receives the exact text of the chosen group, and a null span leaves it
            // unlinked.
            val url = factory.createUrlSpan(builder.subSequence(start, end).toString())
            url ?: continue
            builder.setSpan(url, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && containsDot(text) && pattern.matcher(text).find()
    }

    private fun containsDot(text: CharSequence): Boolean {
        return text.contains('.')
    }
}
