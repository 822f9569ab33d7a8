/*
 * Converts text between mention spans and bracket markup. applyMentionSpans has one shared
 * ParserMention add spans, made by one shared BaseLinkSpanFactory, to a spannable copy of the
 * text. toMentionMarkup goes the other way: it collects MentionSpan objects, sorts them by start,
 * and rewrites each range of a StringBuilder copy as club or id markup with a trimmed name.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.vk.im.engine.models.MemberType
import com.vk.im.ui.formatters.linkparser.ParserMention
import com.vk.im.ui.formatters.linkparser.spans.BaseLinkSpanFactory
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan
import java.util.Locale

object MentionsFormatter {

    private val mentionParser = ParserMention()
    private val linkSpanFactory = BaseLinkSpanFactory()

    /**
     * Расставляет спаны упоминаний
     */
    fun applyMentionSpans(text: CharSequence?): CharSequence {
        // Null text and text with no mentions are returned without a copy, with null becoming an
        // empty string.
        if (text != null && mentionParser.matches(text)) {
            val res = SpannableStringBuilder(text)
            mentionParser.linkify(res, linkSpanFactory)
            return res
        }

        return text ?: ""
    }

    /**
     * Заменяет спаны упоминаний разметкой вида [id%d|%s] или [club%d|%s]
     */
    fun toMentionMarkup(text: CharSequence): String {

        if (text !is Spannable) {
            // Текст без спанов - возвращаем как есть
            return text.toString()
        }

        // Найдем все имеющиеся спаны, к ним дальше приклеим идентификаторы из структуры
        val spans = text.getSpans(0, text.length, MentionSpan::class.java)
        // Spans are rewritten left to right, so delta only has to account for replacements made
        // earlier in the text.
        spans.sortWith(SpanStartComparator(text))
        val res = StringBuilder(text)
        // Holds the net length change of res so far, so a position in text plus delta is the same
        // position in res.
        var delta = 0
        spans.forEach { span ->
            val spanStart = text.getSpanStart(span)
            var spanEnd = text.getSpanEnd(span)
            var mentionName = text.subSequence(spanStart, spanEnd).toString()

            // Принудительная обработка ручного ввода: если сразу за упоминанием идет имя в скобках, берем его
            if (mentionName.startsWith("*") || mentionName.startsWith("@")) {
                val leeway = text.toString().indexOf('(', spanEnd)
                val trail = text.toString().indexOf(')', spanEnd)
                // For example, "@nick (Name)" with the span on "@nick" is rewritten up to ")" and
                // uses "Name" as the name. Empty brackets fail the trail - leeway > 1 check.
                if (trail >= 0 && leeway >= 0 && trail - leeway > 1) {
                    val gap = text.toString().substring(spanEnd, leeway)
                    // Only whitespace may sit between the span and "(", and no other mention may
                    // lie inside the brackets.
                    if (gap.trim().isEmpty() && text.getSpans(leeway, trail, MentionSpan::class.java).isEmpty()) {
                        spanEnd = trail + 1
                        mentionName = text.subSequence(leeway + 1, trail).toString()
                    }
                }
            }
            mentionName = mentionName.trim()

            val goodSchema = String.format(Locale.ENGLISH,
                    if (span.member.type == MemberType.GROUP) "[club%d|%s]" else "[id%d|%s]", span.member.id, mentionName)
            res.replace(spanStart + delta, spanEnd + delta, goodSchema)
            // For example, a two-character span replaced by "[id5|@x]" adds 6. The replaced length
            // includes the brackets when spanEnd was extended.
            delta += goodSchema.length - (spanEnd - spanStart)
        }

        return res.toString()
    }

    /**
     * Strips characters with codes at or below space from both ends, first scanning forward and
     * then backward. For "  ab ", i stops at 2 and startmax drops from 4 to 3, which gives "ab".
     * Blank or empty input gives an empty string.
     */
    private fun CharSequence.trim(): String {
        var startmax = length - 1

        var i = 0
        var trim: Boolean
        var trimFromEnd = false
        while (i <= startmax) {
            val checkedIndex = if (trimFromEnd) startmax else i
            val charCode = get(checkedIndex).toInt()
            trim = charCode <= ' '.toInt()

            if (trimFromEnd) {
                if (!trim) break
                startmax--
            } else {
                if (!trim) {
                    trimFromEnd = true
                    continue
                }
                i++
            }
        }

        return subSequence(i, startmax + 1).toString()
    }

    internal class SpanStartComparator(private val sequence: CharSequence) : Comparator<MentionSpan> {

        override fun compare(lhs: MentionSpan, rhs: MentionSpan): Int {
            // Sorts by ascending start. The cast holds because toMentionMarkup builds this
            // comparator only for Spannable text.
            return (sequence as Spannable).getSpanStart(lhs) - sequence.getSpanStart(rhs)
        }
    }
}
