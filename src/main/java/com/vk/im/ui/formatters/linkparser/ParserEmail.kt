/*
 * Marks e-mail addresses found by the androidx AUTOLINK_EMAIL_ADDRESS pattern with spans from the
 * factory. matches is a cheap pre-check that rejects text without '@' before the regex runs.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.core.util.PatternsCompat
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.containsChar
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.overlapsSpan

class ParserEmail : Parser {
    companion object {
        private val pattern = PatternsCompat.AUTOLINK_EMAIL_ADDRESS
    }

    override fun linkify(builder: SpannableStringBuilder, factory: LinkSpanFactory) {
        if (builder.isEmpty()) return
        val m = pattern.matcher(builder)
        while (m.find()) {
            // overlapsSpan treats its end as inclusive, hence end - 1 below, and ranges already
            // covered by another span are skipped.
            val start = m.start()
            val end = m.end()

            // Prevent overlapping links
            if (overlapsSpan(builder, start, end - 1)) continue

            val email = m.group()
            val want = factory.createEmailSpan(email)
            // A null span from the factory leaves the address unlinked, and scanning goes on.
            want ?: continue
            builder.setSpan(want, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && hasAtSign(text) && pattern.matcher(text).find()
    }

    private fun hasAtSign(text: CharSequence): Boolean {
        return text.containsChar('@')
    }
}
