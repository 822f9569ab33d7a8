/*
 * Converts mention profiles into text and reads mentions back out of text. Plain text goes through
 * TextMentionsHelper. For Spannable text, the mention spans are compared with expected tokens or
 * turned into models that carry their positions.
 */
package com.vk.mentions

import android.text.Spannable
import com.vk.mentions.helpers.TextMentionsHelper
import java.util.regex.Pattern

object MentionUtils {
    private val MENTION_PATTERN = Pattern.compile("(id|club)[0-9]+")

    fun getMentionText(profile: MentionProfile): String? {
        val token = if (MENTION_PATTERN.matcher(profile.domain).matches()) {
            profile.fullName
        } else {
            profile.domain
        }
        return token
    }

    fun stripAtSign(name: String): String {
        // Removes one leading @ only: "@@x" becomes "@x".
        return if (name.startsWith("@")) {
            name.substring(1)
        } else name
    }

    fun parseMentions(string: CharSequence): List<MentionModels> {
        return TextMentionsHelper.findMentions(string)
    }

    fun removeStaleSpans(text: CharSequence, spans: Map<Int, String>) {
        if (text is Spannable) {
            text.getSpans(0, text.length, Spans::class.java).forEach {
                val linkToken = text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString()
                // An id span is dropped when its text differs from the map entry for its id,
                // including when the id has no entry; other span types are kept.
                if (it is IdMentionSpans && linkToken != spans[it.id]) {
                    text.removeSpan(it)
                }
            }
        }
    }

    /**
     * Returns null for non-Spannable text; spans other than the two mention types are skipped.
     */
    fun getMentionsBySpan(text: CharSequence): List<MentionModels>? {
        return (text as? Spannable)?.let { spanned ->
            spanned.getSpans(0, spanned.length, Spans::class.java).mapNotNull {
                val start = spanned.getSpanStart(it)
                val end = spanned.getSpanEnd(it)
                val name = spanned.subSequence(start, end).toString()
                when (it) {
                    is ClickableMentionSpans -> LinkMentionModels(start, end, name, it.mentionText)
                    is IdMentionSpans -> IdMentionModels(start, end, name, it.id)
                    else -> null
                }
            }
        }
    }
}
