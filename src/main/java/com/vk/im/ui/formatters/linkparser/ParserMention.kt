/*
 * Replaces VK mention markup such as [id100|name] or [club100|name] in place with just the name
 * and attaches a mention span for a Member of type USER or GROUP. linkify runs two passes, users
 * and then clubs. Each pass uses a fresh String snapshot of the builder, so the club pass sees
 * text already shortened by the user pass, and its offset starts again at zero.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.containsString
import com.vk.im.ui.formatters.linkparser.ParserUtils.Companion.overlapsSpan
import java.util.regex.Pattern

/**
 * Parse a text looking for mentions in VK styled markup, such as [id100|name]
 */
class ParserMention : Parser {
    companion object {
        /**
         * The name group is lazy, so it ends at the first ']' after the '|'.
         */
        val userPattern = Pattern.compile("\\[id(\\d{1,30})\\|(.+?)]")
        val clubPattern = Pattern.compile("\\[club(\\d{1,30})\\|(.+?)]")
    }

    override fun linkify(builder: SpannableStringBuilder, factory: LinkSpanFactory) {
        if (builder.isEmpty()) return

        linkifyMentions(builder, factory, userPattern, MemberType.USER)
        linkifyMentions(builder, factory, clubPattern, MemberType.GROUP)
    }

    fun linkifyMentions(builder: SpannableStringBuilder, factory: LinkSpanFactory, pattern: Pattern, type: MemberType) {
        val m = pattern.matcher(builder.toString())
        var offset = 0

        while (m.find()) {
            val start = m.start() + offset
            val end = m.end() + offset

            // Prevent overlapping links
            if (overlapsSpan(builder, start, end - 1)) continue

            val idStr = m.group(1)
            val id = parseId(idStr)
            val name = m.group(2)
            val member = Member(type, id)
            val want = factory.createMentionSpan(member, name)
            want ?: continue
            builder.replace(start, end, name)
            builder.setSpan(want, start, start + name.count(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Example: "[id100|Ann]" is 11 characters and becomes "Ann", so offset drops by 8 and
            // later snapshot matches shift left by 8.
            offset += name.count() - (end - start)
        }
    }

    override fun matches(text: CharSequence): Boolean {
        return !text.isEmpty() && hasMentionPrefix(text) && containsMention(text)
    }

    private fun parseId(str: String): Int {
        // ids longer than 10 digits or out of Int range map to Int.MAX_VALUE
        return try {
          // Example: "9999999999" has 10 digits but exceeds the Int range, so toInt throws and the
          // id becomes Int.MAX_VALUE. An 11-digit id is never parsed.
          if (str.length <= 10) str.toInt() else null
        } catch (ignore: NumberFormatException) {
            null
        } ?: Int.MAX_VALUE
    }

    private fun containsMention(text: CharSequence): Boolean {
        return userPattern.matcher(text).find() || clubPattern.matcher(text).find()
    }

    private fun hasMentionPrefix(text: CharSequence): Boolean {
        // This substring check lets matches skip both regexes for most text.
        return text.containsString("[id") || text.containsString("[club")
    }
}
